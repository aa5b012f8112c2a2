/*
 * Tests several standalone pieces under Robolectric with the app theme applied. They cover the PGS
 * subtitle decoder, MenuPopup's icon check, width measuring and click handling, TextViewUtils'
 * number reading, and CustomWebView's HTML rewriting. The decoder test feeds one hand-built
 * display set both raw and deflate-compressed and expects the same single bitmap cue from each,
 * then shows that a set cut before its end segment gives no cue. The web view checks read what was
 * last loaded through its Robolectric shadow.
 */
package parts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;

import app.menu.MenuPopup;
import captions.CueSubtitle;
import ir.dradalio.ghamardaraghrab.Views.CustomWebView;
import ir.dradalio.ghamardaraghrabb.R;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.DeflaterOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import subtitle.pgs.PgsDecoder;
import text.SubtitleCue;
import ui.fragments.TextViewUtils;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * Menu item layouts are inflated from this context, so it carries the app's theme.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    // Identifier (100x50 video, object at 10,20), palette (1 grey, 2 red), a 4x2 object, end
    static final byte[] DISPLAY_SET = bytes(
            0x16, 0, 19, 0, 100, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 0, 20,
            0x14, 0, 12, 0, 0, 1, 128, 128, 128, 255, 2, 76, 255, 85, 255,
            0x15, 0, 20, 0, 0, 0, 0xC0, 0, 0, 13, 0, 4, 0, 2, 1, 1, 2, 2, 0, 0, 0, 0x84, 2,
            0x80, 0, 0);

    /**
     * Java bytes are signed, so values from 128 to 255 are written as ints and cast here; each
     * cast keeps the low eight bits.
     */
    static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }

    private static void assertCue(CueSubtitle subtitle) {
        assertEquals(1, subtitle.cues.size());
        SubtitleCue cue = subtitle.cues.get(0);
        Bitmap bitmap = cue.bitmap;
        assertEquals(4, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        assertEquals(0xFF808080, bitmap.getPixel(1, 0));
        assertEquals(0xFFFE0000, bitmap.getPixel(2, 0));
        assertEquals(0xFFFE0000, bitmap.getPixel(0, 1));
        assertEquals(0.1f, cue.position, 1e-6);
        assertEquals(0.4f, cue.line, 1e-6);
        assertEquals(0.04f, cue.size, 1e-6);
        assertEquals(0.04f, cue.bitmapHeight, 1e-6);
    }

    @Test
    public void pgsDisplaySetBecomesBitmapCue() throws Exception {
        assertCue((CueSubtitle) new PgsDecoder().decode(DISPLAY_SET, DISPLAY_SET.length, false));
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // The same bytes after deflate must decode to the same cue, so the decoder has to
        // recognise compressed input by itself.
        try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
            out.write(DISPLAY_SET);
        }
        byte[] data = zipped.toByteArray();
        assertCue((CueSubtitle) new PgsDecoder().decode(data, data.length, false));
        // Without the end segment no cue is made
        assertTrue(((CueSubtitle) new PgsDecoder().decode(DISPLAY_SET, DISPLAY_SET.length - 3, false)).cues.isEmpty());
    }

    @Test
    public void menuPopupMeasuresAndClicks() {
        MenuBuilder menu = new MenuBuilder(context);
        // An empty menu, a menu of text items and a menu whose only icon item is hidden all count
        // as having no visible icons; showing that item changes the result.
        assertFalse(MenuPopup.hasVisibleIcons(menu));
        AtomicBoolean clicked = new AtomicBoolean();
        menu.add("one").setOnMenuItemClickListener(item -> clicked.getAndSet(true));
        menu.add("a much longer second item");
        assertFalse(MenuPopup.hasVisibleIcons(menu));
        menu.add("icon").setIcon(new ColorDrawable(0xFF000000)).setVisible(false);
        assertFalse(MenuPopup.hasVisibleIcons(menu));
        menu.getItem(2).setVisible(true);
        assertTrue(MenuPopup.hasVisibleIcons(menu));

        MenuAdapter adapter = new MenuAdapter(menu, android.view.LayoutInflater.from(context), false, androidx.appcompat.R.layout.abc_popup_menu_item_layout);
        FrameLayout host = new FrameLayout(context);
        // With a large cap the width must exceed that of an empty menu, while a cap of 5 comes
        // back as 5, so the result never goes above the cap.
        int widest = MenuPopup.measureContentWidth(adapter, host, context, 10000);
        assertTrue(widest > MenuPopup.measureContentWidth(new MenuAdapter(new MenuBuilder(context), android.view.LayoutInflater.from(context), false, androidx.appcompat.R.layout.abc_popup_menu_item_layout), host, context, 10000));
        assertEquals(5, MenuPopup.measureContentWidth(adapter, host, context, 5));

        ListView list = new ListView(context);
        list.setAdapter(adapter);
        // The mock with CALLS_REAL_METHODS skips the constructor, so the real onItemClick can run
        // with only a ListView whose adapter holds the menu; it fires the first item's listener.
        mock(MenuPopup.class, CALLS_REAL_METHODS).onItemClick(list, null, 0, 0);
        assertTrue(clicked.get());
    }

    @Test
    public void textViewUtilsReadsNumber() {
        TextView view = new TextView(context);
        view.setText("42");
        // The text "42" is read back as the int 42.
        assertEquals(42, TextViewUtils.getTextAsInt(view));
    }

    @Test
    public void customWebViewPrefixesSourcesAndStripsSpans() {
        CustomWebView view = new CustomWebView(context, null);
        // The relative image source gets the base address as a prefix and the styled opening span
        // tag is dropped, while its closing tag stays.
        view.loadHtmlContent("https://x.example/", "<span style=\"color:red\">a</span><img src=\"p.png\">");
        String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("a</span><img src=\"https://x.example/p.png\">"));
        assertFalse(html.contains("<span style"));
        assertEquals("https://x.example/", shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
        // An empty base with null content loads nothing new, so the last loaded data is still the
        // previous HTML.
        view.loadHtmlContent("", null);
        assertEquals(html, shadowOf(view).getLastLoadDataWithBaseURL().data);
    }
}
