/*
 * Walks through a search started from the timeline's toolbar. SearchActivity first lists popular
 * topics, ignores a two-letter query, answers a three-letter one with topics and posts, and
 * fetches a second page of posts when the list is scrolled to its end. Typing goes through type,
 * which lets the pause after typing pass so a search can start. shows reads the texts bound in the
 * recycler.
 */
package com.zenririx.android.minutapominute.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenririx.android.minutapominute.AppTestRunner;
import com.zenririx.android.minutapominute.Host;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job: search (SearchActivity) from the timeline's toolbar. */
@RunWith(AppTestRunner.class)
public class SearchTest {

    @Test
    public void searchFindsTopicsAndPostsLoadsTheNextPageAndSkipsShortQueries() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        // The menu item is handed straight to onOptionsItemSelected, the same call a tap on the
        // toolbar's search icon ends in.
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.settle();
        RecyclerView list = search.findViewById(R.id.recycler);
        EditText field = search.findViewById(R.id.search_edittext);
        // Before any typing, the list holds the popular topics.
        assertTrue(shows(list, "Populárne témy") && shows(list, "Hokej"));

        type(field, "vo");
        // A two-letter query starts no service, so no search is sent.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        // nor does the keyboard's search key, which leaves no refresh circle turning
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertFalse(((SwipeRefreshLayout) search.findViewById(R.id.swipe_refresh)).isRefreshing());

        // Three letters are enough for a search. The results come in sections, with topics under
        // Téma and posts under Správy.
        type(field, "vol");
        Host.settle();
        assertTrue(shows(list, "Téma") && shows(list, "Voľby"));
        assertTrue(shows(list, "Správy") && shows(list, "Poslanci schválili, že voľby budú 27. marca."));

        // eleven posts hold " pr": ten on the first page, the last one on the next
        type(field, " pr");
        Host.settle();
        // The eleventh post is not on the first page.
        assertFalse(shows(list, "Štart rakety so slovenskou družicou"));
        // The list is scrolled to its last row twice, settling after each. The item count is read
        // again each time, so the second scroll reaches rows added after the first.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.settle();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.settle();
        assertTrue(shows(list, "Štart rakety so slovenskou družicou"));
    }

    /** Types into the field and lets the pause after typing pass. */
    private static void type(EditText field, String text) {
        field.setText(text);
        // Host.sleep(1100) lets the pause after typing pass, and idling the main looper then runs
        // what was posted for after it.
        Host.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(View view, String start) {
        // startsWith lets a short label match a row whose text goes on, such as a post's title.
        return Host.texts(view).stream().anyMatch(text -> text.startsWith(start));
    }
}
