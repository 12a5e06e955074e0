/*
 * Displays one picture, picked by position from a list, as a page of the picture pager. The list
 * and position travel in the arguments bundle set by newInstance, so they survive fragment
 * recreation; onCreate reads them before onCreateView loads the image.
 */
package com.lorsalia.module.promotion;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorsalia.R;
import com.lorsalia.fragment.BaseFragment;

import java.io.Serializable;
import java.util.List;

public class PictureItemFragment extends BaseFragment implements View.OnClickListener {

    private List<PictureInfo> mPics;
    private int mPos = 0;

    private ImageView mIvPic;

    public static final PictureItemFragment newInstance(List<PictureInfo> pics, int position) {
        PictureItemFragment fragment = new PictureItemFragment();
        Bundle bundle = new Bundle();
        // The list must be Serializable to go into the bundle.
        bundle.putSerializable("pics", (Serializable)pics);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        mPics = (List<PictureInfo>)bundle.getSerializable("pics");
        mPos = bundle.getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_pic_view, null);
        mIvPic = (ImageView)view.findViewById(R.id.iv_pic);
        setdata();
        return view;
    }

    private void setdata() {
        // Precondition: mPos is a valid index into mPics; a null or empty URL leaves the image
        // view blank.
        String picUrl = mPics.get(mPos).getPic();
        if (!TextUtils.isEmpty(picUrl)) {
            // Loaded through the application context with the URL trimmed; a failed load shows the
            // default icon.
            Glide.with(getActivity().getApplicationContext()).load(picUrl.trim()).error(R.drawable.default_icon).into(mIvPic);
        }
    }

    @Override
    public void onClick(View v) {
    }

}
