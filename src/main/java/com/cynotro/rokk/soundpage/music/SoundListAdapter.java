package com.cynotro.rokk.soundpage.music;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.MusicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of a page: name, artist, a play button and a collect button (selected when
 * collected). Both buttons carry their row's position as an Integer tag and go to the one item
 * view listener.
 */
public class SoundListAdapter extends BaseAdapter {

    private final List<MusicInfo> musicList = new ArrayList<>();
    private View.OnClickListener itemViewClickListener;

    /**
     * Keeps a copy of the list.
     */
    public void setData(List<MusicInfo> list) {
        musicList.clear();
        if (list != null) {
            musicList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Null for a position with no track.
     */
    public MusicInfo getMusic(int position) {
        return position >= 0 && position < musicList.size() ? musicList.get(position) : null;
    }

    public void setOnItemViewClickListener(View.OnClickListener listener) {
        itemViewClickListener = listener;
    }

    /**
     * Sets the track's collected state and its collect button, if its row is shown.
     */
    public void updateItem(ListView listView, String musicId, int isFav) {
        for (int i = 0; i < musicList.size(); i++) {
            if (musicList.get(i).musicID.equals(musicId)) {
                musicList.get(i).isFav = isFav;
                View row = listView.getChildAt(i - listView.getFirstVisiblePosition());
                if (row != null) {
                    row.findViewById(R.id.collect_image).setSelected(isFav == 1);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public Object getItem(int position) {
        return getMusic(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound_music, parent, false);
        }
        MusicInfo musicInfo = musicList.get(position);
        ((TextView) row.findViewById(R.id.music_name)).setText(musicInfo.name);
        ((TextView) row.findViewById(R.id.music_artist)).setText(musicInfo.artist);

        View play = row.findViewById(R.id.play_image);
        play.setTag(position);
        play.setOnClickListener(itemViewClickListener);

        View collect = row.findViewById(R.id.collect_image);
        collect.setTag(position);
        collect.setSelected(musicInfo.isFav == 1);
        collect.setOnClickListener(itemViewClickListener);
        return row;
    }
}
