package com.obriria.wallpaperclass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.android.volley.RequestQueue;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import objects.WallpaperObject;
import org.robolectric.RuntimeEnvironment;
import requests.PostRequest;

/** Watches the app's one Volley queue: what it sends ("url?form") and what is still in flight. */
final class Requests {

    static final List<String> sent = new ArrayList<>();
    private static final Set<Object> pending = new HashSet<>();
    private static boolean watching;

    private Requests() {
    }

    static void watch() throws Exception {
        sent.clear();
        if (!watching) {
            Method m = PostRequest.class.getDeclaredMethod("getQueue", Context.class);
            m.setAccessible(true);
            ((RequestQueue) m.invoke(null, RuntimeEnvironment.getApplication())).addRequestEventListener((r, e) -> {
                try {
                    if (e == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                        pending.add(r);
                        if (r instanceof PostRequest) {
                            sent.add(r.getUrl() + "?" + new String(r.getBody()));
                        }
                    } else if (e == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                        pending.remove(r);
                    }
                } catch (Exception x) {
                    throw new IllegalStateException(x);
                }
            });
            watching = true;
        }
    }

    /** Lets layout run, then waits until every request sent has been answered. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestSupport.waitFor(pending::isEmpty);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Binds the footer, the last row, twice before its page can answer, as scrolling to and fro does. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void bindFooterTwice(RecyclerView rv) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        int last = adapter.getItemCount() - 1;
        RecyclerView.ViewHolder footer = adapter.createViewHolder(rv, adapter.getItemViewType(last));
        adapter.bindViewHolder(footer, last);
        adapter.bindViewHolder(footer, last);
        settle();
    }

    /** Taps the card at pos as a user would; returns the wallpaper the detail screen was asked to show. */
    static WallpaperObject open(Activity a, RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        settle();
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.ivPicture).performClick();
        return shadowOf(a).getNextStartedActivity().getParcelableExtra("wallpaper_object");
    }
}
