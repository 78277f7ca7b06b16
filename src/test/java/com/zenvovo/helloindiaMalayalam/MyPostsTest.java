/*
 * Checks the My Posts tab: it lists only the signed-in user's posts in the stored language, liking
 * works there, its two buttons open SubmitPost and Profile, and with no language stored it asks
 * for one.
 */
package com.zenvovo.helloindiaMalayalam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import collectionapp.Backend;

@RunWith(RobolectricTestRunner.class)
public class MyPostsTest {
    Backend backend;
    Home home;

    @Before
    public void start() throws Exception {
        // Two posts by one author, in Malayalam and Hindi, and a Malayalam post by someone else;
        // the assertions need signIn to be that first author.
        backend = StandIn.start("text\t-\tMalayalam\tMine\t2026-01-01 10:00:00\tanu@mail.in\t-",
                "text\t-\tMalayalam\tNot mine\t2026-01-02 10:00:00\travi@mail.in\t-",
                "text\t-\tHindi\tMine in Hindi\t2026-01-03 10:00:00\tanu@mail.in\t-");
        StandIn.signIn();
        // Waits until All Posts shows the two Malayalam posts before a test starts.
        home = RowActionsTest.homeWith(2);
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void myPostsShowsTheUsersPostsWithTheirActions() throws Exception {
        MyPostsFragment myPosts = (MyPostsFragment) FeedsTest.tab(home, "My Posts");
        StandIn.await(() -> MyPostsFragment.data.size() == 1);
        assertEquals("Mine", MyPostsFragment.data.get(0).getTxtmsg());
        RowActionsTest.row(MyPostsFragment.recyclerView, 0).findViewById(R.id.iv_like).performClick();
        // The like shows as a blue icon with a count of 1 once the backend answers.
        StandIn.await(() -> RowActionsTest.shows(MyPostsFragment.recyclerView, R.drawable.like_blue, "1"));

        myPosts.fabPost.performClick();
        assertEquals(SubmitPost.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        myPosts.fabProfile.performClick();
        assertEquals(Profile.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myPostsAsksForALanguageWhenNoneIsStored() throws Exception {
        // With the stored language removed, the tab opens the language list; picking Hindi shows
        // the Hindi post and stores the choice.
        home.getSharedPreferences("sp_userinfo", 0).edit().remove("lang").commit();
        FeedsTest.tab(home, "My Posts");
        FeedsTest.choose("Hindi");
        StandIn.await(() -> MyPostsFragment.data.size() == 1);
        assertEquals("Mine in Hindi", MyPostsFragment.data.get(0).getTxtmsg());
        assertEquals("Hindi", home.getSharedPreferences("sp_userinfo", 0).getString("lang", "NA"));
    }
}
