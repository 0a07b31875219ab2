/*
 * Shows one title's detail in three tabbed pages, and records it in the history and bookmarks.
 * onCreate reads the extras and builds the pager. It then either resolves a missing alias through
 * a title search or starts FetchMovieDetail directly. When that task finishes, showDetail reads
 * the stored detail, genres and episodes back by alias from the content provider. Pages are filled
 * by fill only after loaded is set: pages whose views already exist are filled at once, and any
 * page view created later is filled by the fragment lifecycle callback.
 */
package com.elvanex.movie.View.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvanex.movie.Adapter.EpisodeMovieAdapter;
import com.elvanex.movie.Adapter.Tab_Adapter;
import com.elvanex.movie.Data.Episode;
import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.FetchData.Asynctask.FetchSimilarMovieTask;
import com.elvanex.movie.FetchData.Database.BookmarkModel;
import com.elvanex.movie.FetchData.Database.HistoryModel;
import com.elvanex.movie.FetchData.Database.MovieBaseInfo;
import com.elvanex.movie.FetchData.Database.MovieContract;
import com.elvanex.movie.Interface.AsyncResponse;
import com.elvanex.movie.Interface.AsyncResponseSimilarMovie;
import com.elvanex.movie.R;
import com.elvanex.movie.View.Fragment.Fragment_Episode;
import com.elvanex.movie.View.Fragment.Fragment_Information;
import com.elvanex.movie.View.Fragment.Fragment_MoreLike;
import com.elvanex.movie.asyntask.FetchMovieDetail;

import org.apmem.tools.layouts.FlowLayout;

import java.util.ArrayList;

/**
 * A film or show: its information, episodes and similar titles in three tabs. Started with the
 * extras "alias" and "title" and, from history, bookmarks and similar titles, "is_show",
 * "trakt_id", "season" and "poster". FetchMovieDetail stores the detail through MovieProvider;
 * the tabs are filled from there once it has run and once their views exist. Opening a film
 * writes it to the history; the button bookmarks it or removes the bookmark.
 */
public class DetailNewsActivity extends AppCompatActivity {
    /**
     * These fields are static and are reassigned by each onCreate, and title also by showDetail.
     * They always hold the values of the most recently opened detail screen, not necessarily this
     * instance's.
     */
    public static String title, alias;
    public static ViewPager viewPagerContent1;
    public static NestedScrollView scrollView;

    /**
     * Extras arrive as strings; traktId and season default to "0". isShow and poster may be empty
     * here until showDetail fills them from the stored row.
     */
    private String isShow, traktId, season, poster, rating, releaseDay, description, star;
    private final ArrayList<String> genres = new ArrayList<>();
    private final ArrayList<Episode> listEpisode = new ArrayList<>();
    /**
     * loaded gates fill: it becomes true only after showDetail has read every value. A page view
     * created earlier is therefore not filled with nulls.
     */
    private boolean loaded, bookmarked;
    private BookmarkModel bookmarkModel;
    private MovieBaseInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_news);
        Bundle extras = getIntent().getExtras();
        // A missing extra falls back to its default. An empty alias sends onCreate through
        // resolveAlias instead of loading directly.
        alias = extras.getString("alias", "");
        title = extras.getString("title", "");
        isShow = extras.getString("is_show", "");
        traktId = extras.getString("trakt_id", "0");
        season = extras.getString("season", "0");
        poster = extras.getString("poster", "");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        viewPagerContent1 = (ViewPager) findViewById(R.id.viewPagerContent1);

        // A new screen loads its own similar titles, and keeps its own scroll position.
        Fragment_MoreLike.isLoaded = false;
        Fragment_MoreLike.x = Fragment_MoreLike.y = 0;
        // Every scroll of the outer view is copied into the Fragment_MoreLike statics that were
        // just reset to zero.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Fragment_MoreLike.x = scrollX;
                Fragment_MoreLike.y = scrollY;
            }
        });
        Fragment_MoreLike moreLike = new Fragment_MoreLike();
        // Only the more-like page is given this activity as its context; the other two pages are
        // created bare.
        moreLike.context = this;
        Tab_Adapter tab_adapter = new Tab_Adapter(getSupportFragmentManager());
        tab_adapter.addFragmentTitle(new Fragment_Information(), getString(R.string.detail_information));
        tab_adapter.addFragmentTitle(new Fragment_Episode(), getString(R.string.detail_episodes));
        tab_adapter.addFragmentTitle(moreLike, getString(R.string.detail_more_like));
        // All three pages exist from the start, so "more like this" has its view when it is shown.
        viewPagerContent1.setOffscreenPageLimit(2);
        viewPagerContent1.setAdapter(tab_adapter);
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPagerContent1);
        // Registered with false, so only fragments held directly by this activity's manager
        // trigger it. A page view created before showDetail has run is skipped here and is filled
        // by the loop at the end of showDetail instead.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (loaded) {
                    fill(f);
                }
            }
        }, false);

        if (alias.isEmpty()) {
            resolveAlias();
        } else {
            loadDetail();
        }
    }

    /**
     * A film synced from Trakt comes without its alias: the search for its title finds it, by its
     * Trakt id or else by the same title.
     */
    private void resolveAlias() {
        FetchSimilarMovieTask search = new FetchSimilarMovieTask(this);
        search.response = new AsyncResponseSimilarMovie() {
            @Override
            public void onFinish(boolean s) {
            }

            @Override
            public void onLoadFinish(ArrayList<Object> list) {
                // The first match wins: a result whose trakt id equals traktId, or whose name
                // equals title ignoring case. With no match, alias keeps its old value and
                // loadDetail still runs with it.
                for (Object item : list) {
                    MovieInfo movie = (MovieInfo) item;
                    if (movie.getTrakt().equals(traktId) || movie.getName().equalsIgnoreCase(title)) {
                        alias = movie.getAlias();
                        break;
                    }
                }
                loadDetail();
            }
        };
        // The arguments are passed positionally to FetchSimilarMovieTask. Its onFinish does
        // nothing here; only onLoadFinish continues the load.
        search.execute("1", title, alias);
    }

    private void loadDetail() {
        FetchMovieDetail fetchMovieDetail = new FetchMovieDetail(this);
        fetchMovieDetail.response = new AsyncResponse() {
            @Override
            public void onFinish(boolean s) {
                // The task can end after the user has left the screen; checking isFinishing keeps
                // showDetail from touching views then.
                if (!isFinishing()) {
                    showDetail();
                }
            }
        };
        fetchMovieDetail.execute(alias);
    }

    /** Reads the stored detail, or shows the empty state when there is none. */
    private void showDetail() {
        // Detail rows are keyed by the alias in the id column, and only the first row is read.
        Cursor detail = getContentResolver().query(MovieContract.MovieDetails.CONTENT_URI, null, "id = ?", new String[]{alias}, null);
        // With no stored row, the bookmark button, tabs and pager are hidden and the method
        // returns before loaded is set, so no page is ever filled.
        if (!detail.moveToFirst()) {
            detail.close();
            findViewById(R.id.tvEmpty).setVisibility(View.VISIBLE);
            findViewById(R.id.btnBookmark).setVisibility(View.GONE);
            findViewById(R.id.tabLayout).setVisibility(View.GONE);
            viewPagerContent1.setVisibility(View.GONE);
            return;
        }
        title = detail.getString(detail.getColumnIndexOrThrow("title"));
        rating = detail.getString(detail.getColumnIndexOrThrow("vote_average"));
        releaseDay = detail.getString(detail.getColumnIndexOrThrow("release_date"));
        description = detail.getString(detail.getColumnIndexOrThrow("overview"));
        star = detail.getString(detail.getColumnIndexOrThrow("adult"));
        // Extras take precedence, so isShow and poster come from the row only when the intent left
        // them empty. For example, an is_movie value containing "true" gives isShow "1", and
        // anything else gives "0".
        if (isShow.isEmpty()) {
            isShow = detail.getString(detail.getColumnIndexOrThrow("is_movie")).contains("true") ? "1" : "0";
        }
        if (poster.isEmpty()) {
            poster = detail.getString(detail.getColumnIndexOrThrow("poster_path"));
        }
        detail.close();
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);

        // Genres are read in _id order, and each name is trimmed before it becomes a chip.
        Cursor tags = getContentResolver().query(MovieContract.Genres.CONTENT_URI, null, "movie_id = ?", new String[]{alias}, "_id");
        while (tags.moveToNext()) {
            genres.add(tags.getString(tags.getColumnIndexOrThrow("name")).trim());
        }
        tags.close();
        // Episodes are sorted by did cast to an integer, so "10" comes after "9" rather than after
        // "1".
        Cursor episodes = getContentResolver().query(MovieContract.Episode.CONTENT_URI, null, "movie_id = ?", new String[]{alias}, "CAST(did AS INTEGER)");
        while (episodes.moveToNext()) {
            // A position in listEpisode matches the adapter position that play later receives.
            listEpisode.add(new Episode(episodes.getString(episodes.getColumnIndexOrThrow("episode_id")),
                    episodes.getString(episodes.getColumnIndexOrThrow("episode_name")), "",
                    episodes.getString(episodes.getColumnIndexOrThrow("imdb"))));
        }
        episodes.close();

        info = new MovieBaseInfo(alias, isShow, traktId, season, title, poster);
        // Every successful load writes this title into the history.
        new HistoryModel(this).addHistory(info);
        bookmarkModel = new BookmarkModel(this);
        // A bookmark synced from Trakt has no alias yet: updateBookmark finds it by its Trakt key.
        Cursor bookmark = bookmarkModel.getBookmarkByMovieInfo(info);
        // The || short-circuits: updateBookmark runs only when no bookmark matches info, and its
        // boolean result then decides whether the title counts as bookmarked.
        bookmarked = bookmark.getCount() > 0 || bookmarkModel.updateBookmark(info);
        bookmark.close();
        final Button btnBookmark = (Button) findViewById(R.id.btnBookmark);
        btnBookmark.setText(bookmarked ? R.string.detail_bookmarked : R.string.detail_bookmark);
        btnBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap deletes when bookmarked and adds otherwise. A failed delete keeps
                // bookmarked true and a failed add leaves it false, so the label follows what the
                // model reports.
                bookmarked = bookmarked ? !bookmarkModel.deleteBookmark(info) : bookmarkModel.addBookmark(info);
                btnBookmark.setText(bookmarked ? R.string.detail_bookmarked : R.string.detail_bookmark);
            }
        });

        // Set before the loop, so page views created afterwards are filled by the lifecycle
        // callback, while this loop covers pages whose views already exist.
        loaded = true;
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f.getView() != null) {
                fill(f);
            }
        }
    }

    /**
     * Writes into static views of the page classes, so it may run only for a page whose view
     * exists. Chip lists are cleared first, so filling the same page twice does not duplicate
     * chips. Fragment_MoreLike matches neither branch and is left unchanged.
     */
    private void fill(Fragment f) {
        if (f instanceof Fragment_Information) {
            Fragment_Information.tvTitle.setText(title);
            Fragment_Information.tvRating.setText(rating);
            Fragment_Information.tvReleaseDay.setText(releaseDay);
            Fragment_Information.tvDescription.setText(description);
            Fragment_Information.lnrStar.removeAllViews();
            // The star value is split on commas: "A, B" gives the chips "A" and "B" after
            // trimming.
            for (String name : star.split(",")) {
                addChip(Fragment_Information.lnrStar, name.trim(), "star", StarCategoryActivity.class);
            }
            Fragment_Information.lnrGenres.removeAllViews();
            for (String genre : genres) {
                addChip(Fragment_Information.lnrGenres, genre, "category", CategoryActivity.class);
            }
        } else if (f instanceof Fragment_Episode) {
            // A fresh adapter is built on each fill; a click maps its position back into
            // listEpisode.
            EpisodeMovieAdapter adapter = new EpisodeMovieAdapter(listEpisode, this);
            adapter.setOnClickListener(new EpisodeMovieAdapter.SetOnClickListener() {
                @Override
                public void onItemClick(int position) {
                    play(listEpisode.get(position));
                }
            });
            Fragment_Episode.recyclerViewEpisodes.setLayoutManager(new LinearLayoutManager(this));
            Fragment_Episode.recyclerViewEpisodes.setAdapter(adapter);
        }
    }

    /** A name that opens the list of its field's titles (type: star or category). */
    private void addChip(FlowLayout flowLayout, final String name, final String type, final Class<?> screen) {
        // Empty pieces get no chip. For example, "A,,B" yields only two chips, and an empty star
        // value yields none.
        if (name.isEmpty()) {
            return;
        }
        TextView chip = new TextView(this);
        chip.setText(name);
        chip.setTextColor(getResources().getColor(R.color.colorAccent));
        chip.setBackgroundResource(R.color.detail_chip);
        // Padding and margins are given in raw pixels, not dp.
        chip.setPadding(16, 8, 16, 8);
        chip.setFocusable(true);
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // name serves as both the search keyword and the title of the opened screen.
                Intent intent = new Intent(DetailNewsActivity.this, screen);
                intent.putExtra("keyword", name);
                intent.putExtra("title", name);
                intent.putExtra("type", type);
                intent.putExtra("index", "9");
                startActivity(intent);
            }
        });
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(4, 4, 4, 4);
        flowLayout.addView(chip, params);
    }

    /** An episode opens the player with the extras it reads. */
    private void play(Episode episode) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        Bundle extra = new Bundle();
        extra.putString(VideoPlayerActivity.VIDEO_TITLE, episode.getTitle());
        extra.putString("movie_name", title);
        // isMovie is false exactly when isShow is "1".
        extra.putBoolean("isMovie", !isShow.equals("1"));
        // movie_id carries the episode's own alias, while movieAlias carries the title's alias.
        extra.putString("movie_id", episode.getAlias());
        extra.putString("imdbid", episode.getImdb());
        extra.putString("cover", poster);
        extra.putString("movieAlias", alias);
        intent.putExtras(extra);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
