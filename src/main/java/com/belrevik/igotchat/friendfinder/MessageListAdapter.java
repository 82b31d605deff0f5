/*
 * Shows chat messages as MessageView bubbles, choosing balloon art by message direction. Binding
 * an unread message while not paused adds it to pendingItems. At most once per two-second window,
 * it then posts a FlushTask on the main handler that hands the batch to a UserSyncTask. Bound
 * views are tracked until the list scraps them or releaseViews recycles them all.
 */
package com.belrevik.igotchat.friendfinder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.belrevik.igotchat.R;
import com.belrevik.igotchat.message.ChatMessage;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.view.BalloonColorAdapter;
import com.belrevik.igotchat.view.MessageActionListener;
import com.belrevik.igotchat.view.MessageView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public final class MessageListAdapter extends BaseAdapter implements AbsListView.RecyclerListener {
    /**
     * The context is held weakly, so the adapter does not keep it from being collected.
     */
    private final WeakReference contextRef;
    private int leftBalloonResId = R.drawable.balloon_green_left;
    private LinkedList<ChatMessage> items = new LinkedList();
    /**
     * Replaced wholesale by FlushTask each time a batch is sent.
     */
    volatile LinkedList<ChatMessage> pendingItems = new LinkedList();
    private final LinkedList visibleViews = new LinkedList();
    private MessageActionListener bubbleListener;
    private boolean paused = false;
    /**
     * Deadline of the scheduled flush in milliseconds; -1 means none has been scheduled yet.
     */
    private volatile long nextFlushTime = -1;
    private int rightBalloonResId = R.drawable.balloon_smoke_right;

    public MessageListAdapter(Context context, String leftBalloonName, String rightBalloonName, MessageActionListener listener) {
        this.contextRef = new WeakReference(context);
        this.bubbleListener = listener;
        this.leftBalloonResId = BalloonColorAdapter.getLeftBalloonRes(leftBalloonName);
        this.rightBalloonResId = BalloonColorAdapter.getRightBalloonRes(rightBalloonName);
    }

    public final void releaseViews() {
        Iterator it = this.visibleViews.iterator();
        while (it.hasNext()) {
            ((MessageView) it.next()).recycle();
        }
        this.visibleViews.clear();
        // The listener is dropped too, so views bound after this get a null listener.
        this.bubbleListener = null;
    }

    @Override
    public final int getViewTypeCount() {
        // Two view types because getItemViewType returns the direction, which must therefore be 0
        // or 1.
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        return this.items.get(position).direction;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = this.items.get(position);
        MessageView bubble = (MessageView) convertView;
        Context context = (Context) this.contextRef.get();
        if (context == null) {
            bubble = null;
        } else {
            // A recycled bubble is kept only when its alignment matches the message direction;
            // otherwise a new one is built.
            if (bubble == null || bubble.alignment != message.direction) {
                int balloonResId;
                if (message.direction == 0) {
                    balloonResId = this.rightBalloonResId;
                } else {
                    balloonResId = this.leftBalloonResId;
                }
                bubble = new MessageView(context, balloonResId, message.direction);
            }
        }
        if (message.unread && !this.paused) {
            this.pendingItems.add(message);
            // Only posts when no flush is pending. An unread message at 0 ms sets the deadline to
            // 2000 and posts; one at 500 ms just joins the list; one at 2500 ms posts again.
            if (this.nextFlushTime < 0 || this.nextFlushTime < System.currentTimeMillis()) {
                this.nextFlushTime = System.currentTimeMillis() + 2000;
                App.mainHandler.postDelayed(new FlushTask(this), 2000);
            }
        }
        this.visibleViews.add(bubble);
        bubble.bind(message, this.bubbleListener);
        return bubble;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return this.items.get(position).id;
    }

    @Override
    public final void onMovedToScrapHeap(View view) {
        MessageView bView = (MessageView) view;
        bView.recycle();
        // Scrapped views are recycled and no longer tracked for releaseViews.
        this.visibleViews.remove(bView);
    }

    public final synchronized LinkedList<ChatMessage> getItems() {
        // Returns a shallow copy, so callers can iterate while items are added here.
        return this.items == null ? null : (LinkedList) this.items.clone();
    }

    public final synchronized void addItem(ChatMessage message) {
        this.items.addLast(message);
    }

    public final synchronized void setItems(LinkedList<ChatMessage> items) {
        // Keeps the caller's list itself rather than a copy.
        this.items = items;
    }

    public final boolean containsItem(ChatMessage message) {
        return this.items.contains(message);
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }
}
