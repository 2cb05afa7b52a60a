/*
 * Shows a grid of photos passed in through the fragment arguments and lets the user toggle them on
 * and off, up to SelectPhotoActivity's maximum. The host activity becomes the SelectionListener in
 * onAttach and gets the whole photo list after every tap. chosenCount is kept one above the number
 * of chosen photos and decides whether a tap may choose another. Image loading is paused while the
 * grid scrolls.
 */
package com.fenbetor.egodrug.drugstore.module.localphoto.photoselect;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.utils.ImageLoadSwitch;
import com.fenbetor.egodrug.drugstore.model.PhotoInfo;
import com.fenbetor.egodrug.drugstore.model.PhotoSerializable;
import com.fenbetor.egodrug.drugstore.module.localphoto.SelectPhotoActivity;
import com.fenbetor.egodrug.drugstore.module.localphoto.adapter.PhotoGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectFragment extends Fragment {

    private List<PhotoInfo> photos;
    private GridView gridView;
    private PhotoGridAdapter adapter;
    private SelectionListener listener;

    private int preselected;
    /**
     * Starts at 1 and is raised by preselected. Each later change matches one choose flag being
     * flipped, so it stays one more than the number of chosen photos. For example, with no
     * preselection and three photos chosen it reads 4.
     */
    private int chosenCount = 1;

    public interface SelectionListener {
        void onSelectionChanged(List<PhotoInfo> list);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the first attach sets the listener. The activity must implement SelectionListener,
        // or this cast throws ClassCastException.
        if (listener == null) listener = (SelectionListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photoselect, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        gridView = (GridView) getView().findViewById(R.id.gridview);
        // Expects a PhotoSerializable under the key "list" in the arguments. Its entries go into a
        // new list, but the PhotoInfo objects are the same ones, so the choose flags set here show
        // on them too.
        PhotoSerializable photoSerializable = (PhotoSerializable) getArguments().getSerializable("list");
        photos = new ArrayList<>();
        photos.addAll(photoSerializable.getList());

        // preselected为已选择的图片数
        for (PhotoInfo info : photos) {
            if (info.getChoose() == 1) {
                preselected++;
            }
        }
        chosenCount += preselected;
        adapter = new PhotoGridAdapter(getActivity(), photos, gridView);
        gridView.setAdapter(adapter);

        // gridview点击多选事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A chosen photo is always unchosen on tap, because any chosen photo keeps
                // chosenCount at 2 or more. Otherwise a photo is chosen while chosenCount <= max.
                // With a maximum of 9, choosing works until 9 photos are chosen and chosenCount
                // reaches 10; the next try shows the full toast.
                if (photos.get(position).getChoose() == 1 && chosenCount>1){
                    photos.get(position).setChoose(0);
                    chosenCount --;
                }
                else if (chosenCount <= SelectPhotoActivity.getMaxSelectCount()) {     //加上已经选上的，如果还没到最大数，就加设一个为选中图片
                    photos.get(position).setChoose(1);
                    chosenCount ++;
                }
                else {
                    Toast.makeText(getActivity(), "图片已经满了", Toast.LENGTH_SHORT).show();
                }
                // Runs on every branch, even the full case where no flag changed, so the listener
                // also gets the unchanged list.
                adapter.updateItem(position);
                listener.onSelectionChanged(photos);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Images load only while the grid is at rest. Touch scrolling and flinging pause
                // loading.
                if (scrollState == SCROLL_STATE_IDLE) { //（GridView滚动状态改变了）并且滚动状态是SCROLL_STATE_IDLE状态（静止状态）
                    ImageLoadSwitch.resume();
                } else {
                    ImageLoadSwitch.pause();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }
}
