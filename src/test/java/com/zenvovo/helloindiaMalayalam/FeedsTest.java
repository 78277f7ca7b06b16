/*
 * Drives Home's feed tabs against a backend from StandIn: All Posts loads posts of the stored
 * language in blocks, Images and Videos switch between today's posts and a tag's posts, Info lists
 * news and opens FullNews, and the language button reloads. Index rows passed to StandIn.start are
 * tab-separated fields. tab, choose and chosen are shared with other test classes.
 */
package com.zenvovo.helloindiaMalayalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.koushikdutta.ion.Ion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import collectionapp.Backend;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
    Backend backend;

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Reads the text of a view in the row bound at that position; an unbound row gives a null
     * holder and this throws.
     */
    static String text(RecyclerView list, int position, int id) {
        return String.valueOf(((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText());
    }

    @Test
    public void allPostsShowsBlocksOfTheStoredLanguage() throws Exception {
        backend = StandIn.start();
        StandIn.signIn();
        StandIn.postText("Hindi post", "Hindi");
        // 320 'x' characters, long enough for the row to shorten it and add a read-more link.
        String longText = new String(new char[320]).replace('\0', 'x');
        // Posts go up in order 1 to 12 with the long one last, so newest-first order puts it at
        // row 0 and post 11 at row 1.
        for (int i = 1; i <= 12; i++)
            StandIn.postText(i == 12 ? longText : "post " + i, "Malayalam");

        Robolectric.buildActivity(Home.class).setup();
        // Thirteen posts exist but one is Hindi; the first block holds ten of the twelve Malayalam
        // ones.
        StandIn.await(() -> MessageCollection.data.size() == 10);
        RecyclerView list = MessageCollection.recyclerView;
        StandIn.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Anu", text(list, 0, R.id.tv_uname));
        assertEquals("Hello", text(list, 0, R.id.tv_usubname));
        // The shortened text ends with the read-more suffix; a click on it swaps in the whole
        // text.
        assertTrue(text(list, 0, R.id.tv_txtmsg).endsWith("x... Read More"));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_txtmsg).performClick();
        assertEquals(longText, text(list, 0, R.id.tv_txtmsg));
        assertEquals("post 11", text(list, 1, R.id.tv_txtmsg));
        assertEquals(View.GONE, RowActionsTest.row(list, 4).findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, RowActionsTest.row(list, 5).findViewById(R.id.adView).getVisibility());

        // Scrolling to the end fetches the next block, two posts, taking the count from 10 to 12
        // with the oldest post last.
        StandIn.scrollToEnd(list);
        StandIn.await(() -> MessageCollection.data.size() == 12);
        assertEquals("post 1", MessageCollection.data.get(11).getTxtmsg());
        // A further scroll finds nothing left, shows the no-records toast and leaves the list at
        // 12.
        StandIn.scrollToEnd(list);
        StandIn.await(() -> "No Records Found!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, MessageCollection.data.size());
    }

    /** Opens the Home tab with that title and returns its fragment. */
    static Fragment tab(Home home, String title) throws Exception {
        // The title must match some tab's text: the loop has no bound and getTabAt gives null past
        // the last tab.
        TabLayout tabs = home.findViewById(R.id.sliding_tabs);
        int i = 0;
        while (!title.equals(String.valueOf(tabs.getTabAt(i).getText())))
            i++;
        ViewPager pager = home.findViewById(R.id.viewpager);
        pager.setCurrentItem(i);
        // Relies on getItem returning the page's live fragment, then waits until its view has been
        // created.
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        StandIn.await(() -> fragment.getView() != null);
        return fragment;
    }

    /** Today's posts of the tab's type, a tag chip's posts in blocks, and Today again. */
    void todayTagAndMore(String title, String type, String tag) throws Exception {
        // The current time, so twelve posts count as today's while the first three, dated in the
        // past, fall outside.
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        List<String> index = new ArrayList<>();
        for (int i = 1; i <= 15; i++)
            index.add(type + "\t" + tag + "\tMalayalam\t" + type + " " + i + "\t"
                    + (i <= 3 ? "2020-01-01 10:00:00" : today) + "\tanu@mail.in\tpic.png");
        // Two more posts from today, one in Hindi with the tag and one in Malayalam with another
        // tag, so the today view and the tag view differ.
        index.add(type + "\t" + tag + "\tHindi\tother language\t" + today + "\tanu@mail.in\tpic.png");
        index.add(type + "\tOTHER\tMalayalam\tother tag\t" + today + "\tanu@mail.in\tpic.png");
        backend = StandIn.start(index.toArray(new String[0]));
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        View view = tab(home, title).getView();
        RecyclerView list = view.findViewById(R.id.rv_messages);
        // Today's list expects 13: twelve of today's tagged posts plus the other-tag post; the
        // Hindi and the old posts are left out.
        StandIn.await(() -> list.getAdapter().getItemCount() == 13);
        StandIn.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("other tag", text(list, 0, R.id.tv_txtmsg));
        StandIn.scrollToEnd(list);
        // Proving that nothing more loads needs time to pass, so the test waits a full second
        // before counting again.
        long settled = System.currentTimeMillis() + 1000;
        StandIn.await(() -> System.currentTimeMillis() > settled);
        assertEquals("today's list loads no more", 13, list.getAdapter().getItemCount());

        // The tv1 chip switches to the tag's posts, fifteen in all: ten first, then five more
        // after a scroll; tv0 goes back to today's thirteen.
        view.findViewById(R.id.tv1).performClick();
        StandIn.await(() -> list.getAdapter().getItemCount() == 10);
        StandIn.scrollToEnd(list);
        StandIn.await(() -> list.getAdapter().getItemCount() == 15);

        view.findViewById(R.id.tv0).performClick();
        StandIn.await(() -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void imagesTodayTagAndMore() throws Exception {
        todayTagAndMore("Images", "image", "GT");
    }

    @Test
    public void videosTodayTagAndMore() throws Exception {
        todayTagAndMore("Videos", "video", "VWS");
    }

    @Test
    public void aLoadThatFailsAfterTheScreenTurnsIsToldWithoutACrash() throws Exception {
        // An empty backend, so the first load ends in the no-records toast.
        backend = StandIn.start();
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        StandIn.await(() -> "No Records Found!".equals(ShadowToast.getTextOfLatestToast()));
        backend.stop();
        CountDownLatch held = new CountDownLatch(1);      // holds Ion's network thread until the screen has turned
        Ion.getDefault(controller.get()).getServer().post(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Opening the tab starts its load, which waits behind the held task on Ion's thread.
        VideosCollection videos = (VideosCollection) tab(controller.get(), "Videos");
        // The activity is rebuilt while the load is held and only then is the thread released, so
        // the failure reaches the old fragment, which must close its dialog and toast without
        // crashing.
        controller.recreate();
        held.countDown();
        StandIn.await(() -> !videos.dialog.isShowing());
        assertEquals("Plz Try Later!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A chooser intent carries the intent it wraps in EXTRA_INTENT; this returns that inner
     * intent.
     */
    static Intent chosen(Intent chooser) {
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void infoShowsNewsOfTheLanguageAndOpensFullNews() throws Exception {
        // Twelve Hindi news rows and one Malayalam row, each with type, title, text, picture file
        // and language.
        List<String> index = new ArrayList<>();
        for (int i = 1; i <= 12; i++)
            index.add("news\tTitle " + i + "\tText " + i + "\tpic.png\tHindi");
        index.add("news\tMalayalam news\ttext\tpic.png\tMalayalam");
        backend = StandIn.start(index.toArray(new String[0]));
        // The language is stored before Home starts, so Info lists only the twelve Hindi items,
        // ten then two.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_userinfo", 0).edit().putString("lang", "Hindi").commit();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView list = tab(home, "Info").getView().findViewById(R.id.rv_news);
        StandIn.await(() -> list.getAdapter().getItemCount() == 10);
        StandIn.scrollToEnd(list);
        StandIn.await(() -> list.getAdapter().getItemCount() == 12);
        View row = RowActionsTest.row(list, 0);
        // News shows newest first, so the last-added item is row 0.
        assertEquals("Title 12", text(list, 0, R.id.tv_newshead));

        // The picture opens FullNews with title, text and a picture address built from the file
        // name.
        row.findViewById(R.id.iv_newsimg).performClick();
        Intent full = shadowOf(home).getNextStartedActivity();
        assertEquals(FullNews.class.getName(), full.getComponent().getClassName());
        assertEquals("Title 12", full.getStringExtra("title"));
        assertEquals("Text 12", full.getStringExtra("newstxt"));
        assertEquals("https://app-backend.example/collectionapp/admindata/newsimages/pic.png", full.getStringExtra("imgurl"));
        // The WhatsApp share puts a blank line between title and text; the other share uses a
        // single line break.
        row.findViewById(R.id.iv_newswhatsappshare).performClick();
        assertTrue(chosen(shadowOf(home).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT).startsWith("Title 12\n\nText 12"));
        row.findViewById(R.id.iv_newsothershare).performClick();
        assertTrue(chosen(shadowOf(home).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT).startsWith("Title 12\nText 12"));
    }

    @Test
    public void fullNewsShowsAndSharesTheNews() throws Exception {
        backend = StandIn.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullNews.class)
                .putExtra("title", "Rain").putExtra("newstxt", "Heavy rain today")
                .putExtra("imgurl", "https://app-backend.example/collectionapp/admindata/newsimages/pic.png");
        FullNews news = Robolectric.buildActivity(FullNews.class, intent).setup().get();
        assertEquals("Rain", ((TextView) news.findViewById(R.id.tv_fntitle)).getText().toString());
        assertEquals("Heavy rain today", ((TextView) news.findViewById(R.id.tv_fntxtnews)).getText().toString());
        // Share opens a chooser whose inner intent carries title, blank line, then text.
        StandIn.tap(news, "Share");
        Intent chooser = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(chosen(chooser).getStringExtra(Intent.EXTRA_TEXT).startsWith("Rain\n\nHeavy rain today"));
        shadowOf(news).clickMenuItem(android.R.id.home);
        assertTrue(news.isFinishing());
    }

    /** Picks the language in the open language list. */
    static void choose(String language) {
        // Keeps the last AlertDialog in the shown list, taken as the open language list; with none
        // shown the next line throws.
        AlertDialog dialog = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
            dialog = shown instanceof AlertDialog ? (AlertDialog) shown : dialog;
        // The item index is the language's place in R.array.languages; a name not in the array
        // gives -1.
        int which = Arrays.asList(dialog.getContext().getResources().getStringArray(R.array.languages)).indexOf(language);
        dialog.getListView().performItemClick(null, which, which);
    }

    @Test
    public void languageButtonStoresTheChoiceAndReloads() throws Exception {
        backend = StandIn.start("text\t-\tMalayalam\tNamaskaram\t2026-01-01 10:00:00\tanu@mail.in\t-",
                "text\t-\tHindi\tNamaste\t2026-01-01 10:00:00\tanu@mail.in\t-");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        StandIn.await(() -> MessageCollection.data.size() == 1);
        ((MessageCollection) tab(home, "All Posts")).fabLanguage.performClick();
        choose("Hindi");
        // Waits for the single row to become the Hindi post, which shows the list reloaded for the
        // new choice.
        StandIn.await(() -> MessageCollection.data.size() == 1 && "Namaste".equals(MessageCollection.data.get(0).getTxtmsg()));
        assertEquals("Hindi", home.getSharedPreferences("sp_userinfo", 0).getString("lang", "NA"));
    }
}
