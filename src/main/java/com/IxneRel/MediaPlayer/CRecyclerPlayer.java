/*
 * Drives a RecyclerView pager. Init sets a horizontal layout, an adapter whose pages the subclass
 * fills, snap-to-page and a listener that moves playback to the snapped page once scrolling stops.
 * ToFront stops the old video, records the new index and posts PlayVideo, which starts that page's
 * VideoView after layout. Init must run before ScrollTo, and onPause or onDestroy stop playback.
 */
package com.IxneRel.MediaPlayer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.IxneRel.Common.ICallBackResult;
import com.IxneRel.R;

/**
 * Horizontal carousel, one media a page, snapping to a page. The subclass fills each page
 * (DispThumb) and names the video of the page that comes to the front (GetVideoUrl); that page
 * then plays it, muted when asked. No pages until the first ScrollTo; then they run on without end.
 */
public abstract class CRecyclerPlayer
{
    /**
     * Adapter position of the page in front. The scroll listener and PlayVideo compare against it
     * to skip repeats and outdated posts.
     */
    public int mMediaIndex = 0;
    public int MediaType = 0;

    RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    /**
     * Zero until ScrollTo, then Integer.MAX_VALUE. DispThumb, GetVideoUrl and CanPlay receive
     * these raw positions, so a subclass maps them to its media itself.
     */
    int mCount = 0;
    VideoView mVideoView;
    /**
     * Set only from onPrepared and cleared by StopVideo, so setMute changes the volume only of a
     * prepared, current video.
     */
    MediaPlayer mPlayer;
    boolean mMute = false;

    public abstract void DispThumb(int Idx, ImageView thumb, TextView tv_thumb_tips);

    public abstract String GetVideoUrl(int Idx);

    public abstract boolean CanPlay(int Idx);

    static class PageHolder extends RecyclerView.ViewHolder
    {
        ImageView thumb;
        TextView tv_thumb_tips;

        PageHolder(View v)
        {
            super(v);
            thumb = v.findViewById(R.id.thumb);
            tv_thumb_tips = v.findViewById(R.id.tv_thumb_tips);
        }
    }

    public void Init(RecyclerView rv)
    {
        mRecyclerView = rv;
        mLayoutManager = new LinearLayoutManager(rv.getContext(), LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(mLayoutManager);
        rv.setAdapter(new RecyclerView.Adapter<PageHolder>()
        {
            @Override
            public PageHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_player_page, parent, false));
            }

            @Override
            public void onBindViewHolder(PageHolder holder, int position)
            {
                DispThumb(position, holder.thumb, holder.tv_thumb_tips);
            }

            @Override
            public int getItemCount()
            {
                return mCount;
            }
        });
        mSnapHelper.attachToRecyclerView(rv);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                // Only the settled state counts, so pages passed during a fling never start a
                // video.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
                View front = mSnapHelper.findSnapView(mLayoutManager);
                if (front == null) return;
                int Idx = recyclerView.getChildAdapterPosition(front);
                // E.g. with the front at 5, a swipe to 6 gives Idx 6, which differs, so ToFront(6)
                // stops page 5's video.
                if (Idx != RecyclerView.NO_POSITION && Idx != mMediaIndex) ToFront(Idx);
            }
        });
    }

    public void ScrollTo(int Idx, ICallBackResult done)
    {
        if (mRecyclerView == null) return;
        mCount = Integer.MAX_VALUE;
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mRecyclerView.scrollToPosition(Idx);
        // Playback for the jumped-to page starts here. When that page settles, the listener finds
        // Idx equal to mMediaIndex and does nothing.
        ToFront(Idx);
        // done runs at once, before the posted playback starts.
        if (done != null) done.onCallback(Idx);
    }

    void ToFront(final int Idx)
    {
        StopVideo();
        mMediaIndex = Idx;
        final String url = GetVideoUrl(Idx);
        // With no URL, or with CanPlay false, the page shows only its thumbnail, but the earlier
        // video has still been stopped.
        if (url == null || url.isEmpty() || !CanPlay(Idx)) return;
        // the page is laid out after this pass
        mRecyclerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                PlayVideo(Idx, url);
            }
        });
    }

    void PlayVideo(int Idx, String url)
    {
        // A newer ToFront, or onDestroy, between post and run makes this call outdated, and it
        // returns.
        if (mRecyclerView == null || Idx != mMediaIndex) return;
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(Idx);
        // No holder means the page is not laid out; the video is then neither started nor retried.
        if (holder == null) return;
        mVideoView = holder.itemView.findViewById(R.id.video_view);
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                mPlayer = mp;
                mp.setLooping(true);
                setMute(mMute);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                StopVideo();
                // Returning true marks the error as handled, so VideoView skips its own error
                // handling.
                return true;
            }
        });
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.start();
    }

    void StopVideo()
    {
        mPlayer = null;
        if (mVideoView == null) return;
        mVideoView.stopPlayback();
        mVideoView.setVisibility(View.INVISIBLE);
        mVideoView = null;
    }

    public void setMute(boolean mute)
    {
        mMute = mute;
        if (mPlayer != null) mPlayer.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
    }

    public void onPause()
    {
        StopVideo();
    }

    public void onDestroy()
    {
        StopVideo();
        // Afterwards ScrollTo and any posted PlayVideo return early; Init must run again before
        // reuse.
        mRecyclerView = null;
    }
}
