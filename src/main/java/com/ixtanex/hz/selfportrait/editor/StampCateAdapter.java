/*
 * Lists sticker packs as fixed-width category tabs. The packs come first from the stamp manager's
 * stored packs and are later merged with packs passed to updateStamps. Each tab shows the pack
 * thumbnail, downloads it when it is missing and the pack has an author, and hides the tab when
 * neither holds. A NEW badge depends on the pack's cover and a per-pack boolean preference in
 * EditorState, and a download icon depends on the newStates map. A tap clears that preference and
 * forwards the view, position and pack to ViewEventListener.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnetor.faceeditor.EditorState;
import com.melnetor.faceeditor.R;
import com.melnetor.listener.ViewEventListener;
import com.melnetor.util.DensityUtil;
import com.cydelor.shop.stamp.StampManager;
import com.cydelor.stamp.StampPack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StampCateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context = null;
    private LayoutInflater inflater = null;
    private List<StampPack> stamps = new ArrayList<>();
    /**
     * Keyed by pack index; only an entry of false shows the download icon, while true or no entry
     * shows none.
     */
    private Map<Integer,Boolean> newStates = new HashMap<>();
    private View[] itemViews = null;
    /**
     * -1 means no tab is selected.
     */
    private int selectedIndex = -1;
    private ViewEventListener listener = null;
    EditorState faceEditor = null;

    public StampCateAdapter(Context context) {
        this.context = context;
        loadStamps();
        inflater = LayoutInflater.from(context);
        faceEditor = EditorState.getInstance();
    }

    /**
     * 设置每一个Item的事件监听器。
     * @param listener
     */
    public void setOnItemClickListener(ViewEventListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false and skips the redraw when index is already selected, and true after redrawing
     * with the new selection.
     */
    public boolean setSelectedIndex(int index) {
        if (selectedIndex == index) return false;

        // update
        selectedIndex = index;
        notifyDataSetChanged();
        return true;
    }

    public Object getItem(int position) {
        return stamps.get(position);
    }

    class CateViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb = null;
        ImageView newTag = null;
        ImageView downloadIcon = null;

        public CateViewHolder(View itemView) {
            super(itemView);

            // Fixes each tab at 82dp wide, filling the list's height.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    DensityUtil.dipToPx(context, 82), RecyclerView.LayoutParams.MATCH_PARENT));
            thumb = (ImageView) itemView.findViewById(R.id.stamp_cate_image);
            newTag = (ImageView) itemView.findViewById(R.id.tag_new_btn_shop);
            downloadIcon = (ImageView) itemView.findViewById(R.id.download_icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CateViewHolder(inflater.inflate(R.layout.edit_stamp_cate_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CateViewHolder viewHolder = ((CateViewHolder) holder);
        final StampPack pack = stamps.get(position);

        // 设定分类缩略图
        Bitmap thumb = pack.getThumbnail();
        // Tagging with the pack lets the download callback tell whether the holder was rebound to
        // another pack.
        viewHolder.thumb.setTag(pack);
        // Visibility is reset first because a recycled holder may have been hidden for a pack with
        // no thumbnail.
        viewHolder.itemView.setVisibility(View.VISIBLE);
        if (thumb != null) {
            viewHolder.thumb.setImageBitmap(thumb);
        } else if (pack.getAuthor() != null) {
            // 下载分类缩略图
            viewHolder.thumb.setImageDrawable(null);
            StampManager.getInstance().downloadThumb(
                    pack, new StampManager.DownloadCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                Bitmap thumb = ((StampPack) pack).getThumbnail();
                                if (thumb != null && viewHolder.thumb.getTag() == pack)
                                    viewHolder.thumb.setImageBitmap(thumb);
                            }
                        }
                    });
        } else {
            // 缩略图不存在
            viewHolder.itemView.setVisibility(View.GONE);
        }

        // 设定选中标记
        viewHolder.itemView.setSelected(position == selectedIndex);

        // 设定商店面板下载标记
        boolean hasDownload = newStates.get(pack.getIndex()) !=null && !newStates.get(pack.getIndex());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same cover test as the badge below: a non-empty cover longer than
                // StampManager.baseUrlLength. Only then does a tap clear the pack's preference and
                // new-icon flag, so the badge stays off on the next bind.
                if( !TextUtils.isEmpty(pack.getCover()) &&
                        pack.getCover().length() > StampManager.baseUrlLength ) {
                    faceEditor.setBooleanPref(pack.getIndex() + "", false);
                    faceEditor.setNewIconFlag(pack.getIndex() + "", false);
                }
                if (listener != null) {
                    listener.onViewEvent(
                            viewHolder.itemView, position, stamps.get(position));
                }
            }
        });

        // Badge shows when the cover is non-empty, the preference for the pack index is true and
        // the cover is longer than baseUrlLength; showing it sets the new-icon flag to true, which
        // a tap clears.
        if( !TextUtils.isEmpty(pack.getCover()) &&
                faceEditor.getBooleanPref(pack.getIndex() + "") &&
                pack.getCover().length() > StampManager.baseUrlLength ) {
            viewHolder.newTag.setVisibility(View.VISIBLE);
            faceEditor.setNewIconFlag(pack.getIndex() + "", true);
        } else {
            viewHolder.newTag.setVisibility(View.GONE);
        }

        // hasDownload is true only when newStates has an entry for this pack's index and that
        // entry is false.
        if (hasDownload) {
            viewHolder.downloadIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.downloadIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return stamps.size();
    }

    /**
     * Case-insensitive match on pack name; returns the first match, or -1 when none matches.
     */
    public int indexOfStamp(String stamp) {
        for (int i = 0; i < stamps.size(); i++) {
            if (stamps.get(i).getName().equalsIgnoreCase(stamp)) {
                return i;
            }
        }
        return -1;
    }

    private void loadStamps() {
        // Sets the list to the packs returned here; updateStamps later clears and refills this
        // same list object.
        stamps = com.cydelor.stamp.StampManager.getPacks(context);
    }

    /**
     * 更新贴图列表
     * @param packs 新的贴图分页
     *              为null表示贴图分类没有更新
     * @param newStates 每个分类的NEW状态
     */
    public void updateStamps(List<StampPack> packs, Map<Integer, Boolean> newStates) {
        // The given packs go first, then previously held packs not among them, so nothing is
        // removed; e.g. old [A, B, C] with packs [D, B] becomes [D, B, A, C].
        if (packs != null) {
            List<StampPack> all = new ArrayList<>();
            for (StampPack p : packs) {
                all.add(p);
            }
            for (StampPack old : stamps) {
                if (!all.contains(old)) {
                    all.add(old);
                }
            }
            stamps.clear();
            for (StampPack pack : all) {
                stamps.add(pack);
            }
        }

        // newStates is replaced even when packs is null; nothing here redraws, so the change shows
        // after the next notify.
        this.newStates = newStates;
    }

}
