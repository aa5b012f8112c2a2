/*
 * Shows a fixed Persian explanatory text about the lunar month and the twelve zodiac signs inside
 * a CustomWebView, with a back button that leaves the screen. The content is built into the code,
 * so nothing is loaded from the network or from the starting Intent.
 */
package ir.dradalio.ghamardaraghrab.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import ir.dradalio.ghamardaraghrab.Views.CustomWebView;
import ir.dradalio.ghamardaraghrabb.R;

public class ActivityAboutGhamar extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_ghamar);


        ImageButton btnBack = findViewById(R.id.imageButtonBackToHome);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the normal back handling, which finishes this activity and returns
                // to whichever screen opened it.
                onBackPressed();
            }
        });
        CustomWebView webView = findViewById(R.id.webViewAbout);

        // The whole text is one concatenated string; the paired "\n" pieces separate the
        // introduction, the list of twelve sign names and the closing paragraph.
        webView.loadHtmlContent("","ماه در طول یک ماه قمری یک بار به دور زمین می چرخد. اگر این دور کامل را به 12 قسمت مساوی تقسیم کنیم 12 برج به دست می آید که با توجه به ستاره هایی که در این ناحیه های دوازده گانه قرار دارد شکل هایی در آسمان تصور می شود که مبنای نامگذاری برج ها می باشند:" +
                "\n" +
                "\n" +
                "حمل (قوچ)، ثور (گاو نر)، جوزاء (دو پیکر)، سرطان (خرچنگ)، اسد (شیر)، سنبله (خوشه)، میزان (ترازو)، عقرب، قوس (کمان)، حوت (ماهی)، دلو (سطل آبکشی)، جدی (بزغاله نر)" +
                "\n" +
                "\n" +
                "ماه در طول یک ماه قمری بر روی این 12 صورت فلکی حرکت می کند و بر روی هر یک از این صور حدود 2 روز و 10 ساعت و 48 دقیقه توقف دارد و در صورتی که ماه در برج عقرب قرار بگیرد به آن قمر در عقرب می گویند.");

    }
}
