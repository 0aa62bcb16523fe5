/*
 * Runs SearchActivity the way the home page opens it and checks what it sends back to the home
 * page's web view and what it keeps in the search history table. setUp starts MainActivity with
 * MainActivityTest.start and keeps the home page's view. openSearch taps the search box on that
 * view, takes the intent MainActivity started and builds SearchActivity from it. A search finishes
 * the search screen, after which the home page's web view holds the URL that loaded reads. history
 * reads the stored URLs straight from the database. Each test closes every search screen it opens
 * and destroys the main activity at the end.
 */
package com.facebook.video.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.video.downloader.model.GreenDaoManager;
import com.facebook.video.downloader.model.HistoryBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * The home activity that every search screen reports to; it lives for the whole test.
     */
    private ActivityController<MainActivity> main;
    /**
     * Kept so that the tests can read the home page's web view and address text after each search.
     */
    private View homeView;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        main = MainActivityTest.start(new Intent(Intent.ACTION_MAIN));
        homeView = MainActivityTest.home(main.get()).requireView();
    }

    /** Opens the search screen the way the home page's search box does. */
    private ActivityController<SearchActivity> openSearch() {
        // Under Robolectric the tap only records a started activity, so the intent has to be taken
        // and built by hand.
        homeView.findViewById(R.id.webview_default).findViewById(R.id.currentText).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent gives the search screen the same extras the home page
        // sent.
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private String loaded() {
        return shadowOf((WebView) homeView.findViewById(R.id.webview_main)).getLastLoadedUrl();
    }

    private static List<String> history() {
        // The list order is what the history assertions compare against.
        return GreenDaoManager.getInstance().getmDaoSession().getHistoryBeanDao().queryBuilder().list()
                .stream().map(HistoryBean::getUrl).collect(Collectors.toList());
    }

    private static void close(ActivityController<SearchActivity> c) {
        c.pause().stop().destroy();
    }

    @Test
    public void typedUrlAndWordsLoadOnHomeAndStayInHistory() {
        ActivityController<SearchActivity> search = openSearch();
        // With no history yet, the history section is hidden.
        assertEquals(View.GONE, search.get().findViewById(R.id.history_layout).getVisibility());
        ((EditText) search.get().findViewById(R.id.searchEt)).setText("https://vimeo.com/1 ");
        // The typed text has a trailing space, but the loaded URL and the address text come out
        // trimmed.
        search.get().findViewById(R.id.seach_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.get().isFinishing());
        assertEquals("https://vimeo.com/1", loaded());
        assertEquals("https://vimeo.com/1",
                ((TextView) homeView.findViewById(R.id.currentText)).getText().toString());
        close(search);

        search = openSearch();
        EditText input = search.get().findViewById(R.id.searchEt);
        input.setText("funny cats");
        // The keyboard's search action works like the search button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        // Words without a scheme become a video search, with the space encoded as %20.
        assertEquals("https://www.google.com/search?tbm=vid&q=funny%20cats", loaded());
        close(search);
        // History keeps each entry exactly as typed, trailing space included, in the order
        // searched.
        assertEquals(List.of("https://vimeo.com/1 ", "funny cats"), history());

        // Reopened: the history shows both; a tap loads the entry, trimmed as typed text is.
        search = openSearch();
        assertEquals(View.VISIBLE, search.get().findViewById(R.id.history_layout).getVisibility());
        RecyclerView list = search.get().findViewById(R.id.history_list);
        // The list is measured and laid out by hand so that its rows get view holders that can be
        // clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.url);
        // The row shows the raw stored text, with its trailing space.
        assertEquals("https://vimeo.com/1 ", first.getText().toString());
        first.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.get().isFinishing());
        // Tapping a row loads the trimmed URL and finishes the search screen.
        assertEquals("https://vimeo.com/1", loaded());
        close(search);

        // Delete -> Yes empties the list and the table.
        search = openSearch();
        search.get().findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with the dialog's positive button clears both the shown list and the database
        // table.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, search.get().findViewById(R.id.history_layout).getVisibility());
        assertEquals(0, ((RecyclerView) search.get().findViewById(R.id.history_list)).getAdapter().getItemCount());
        assertTrue(history().isEmpty());
        close(search);
        main.pause().stop().destroy();
    }

    @Test
    public void copiedLinkBannerLoadsAndBlankInputIsIgnored() {
        ActivityController<SearchActivity> search = openSearch();
        // With nothing on the clipboard, the copied-link banner is hidden.
        assertEquals(View.GONE, search.get().findViewById(R.id.copied).getVisibility());
        // Blank input: nothing posted, nothing saved, the screen stays.
        ((EditText) search.get().findViewById(R.id.searchEt)).setText("   ");
        search.get().findViewById(R.id.seach_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Blank input is ignored: the screen stays, nothing is loaded and no history is written.
        assertFalse(search.get().isFinishing());
        assertEquals(null, loaded());
        assertTrue(history().isEmpty());
        close(search);

        ClipboardManager clipboard = (ClipboardManager) main.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has leading spaces, a word before the link and a trailing newline.
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "  look https://www.facebook.com/v/9\n"));
        search = openSearch();
        assertEquals(View.VISIBLE, search.get().findViewById(R.id.copied).getVisibility());
        TextView copied = search.get().findViewById(R.id.copied_text);
        // The banner shows only the link; the text before "http" and the trailing newline are
        // dropped.
        assertEquals("https://www.facebook.com/v/9", copied.getText().toString());
        copied.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the banner loads the link and finishes the screen.
        assertTrue(search.get().isFinishing());
        assertEquals("https://www.facebook.com/v/9", loaded());
        close(search);

        // A clip without a link shows no banner.
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "just words"));
        search = openSearch();
        // Without a link, the banner stays hidden.
        assertEquals(View.GONE, search.get().findViewById(R.id.copied).getVisibility());
        close(search);
        main.pause().stop().destroy();
    }
}
