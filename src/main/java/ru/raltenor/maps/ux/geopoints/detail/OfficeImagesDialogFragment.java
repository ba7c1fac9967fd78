/*
 * Shows an office's photos full screen in a swipeable pager under a title. show packs the office
 * id, the start position, the image file names and the title into the arguments. onCreateView
 * builds a pager whose pages are ImageViews, each loaded by Glide from the images base address,
 * the office id and one file name.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import ru.raltenor.maps.R;

/** Фотографии офиса во весь экран, листаются. */
public class OfficeImagesDialogFragment extends DialogFragment {

    /**
     * The system property maps.images.url, if set, replaces the built-in base. The value is joined
     * directly to the office id, so it must end with a slash.
     */
    static String imagesUrl() {
        return System.getProperty("maps.images.url", "https://www.maps-bank.example/clbMobile/images/offices/");
    }
    private static final String EXTRA_OFFICE_ID = "extra_office_id";
    private static final String EXTRA_POSITION = "extra_position";
    private static final String EXTRA_IMAGES = "extra_images";
    private static final String EXTRA_ALT = "extra_alt";

    public static void show(FragmentManager fm, long officeId, int position, String[] images, String alt) {
        OfficeImagesDialogFragment dialog = new OfficeImagesDialogFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_OFFICE_ID, officeId);
        args.putInt(EXTRA_POSITION, position);
        args.putStringArray(EXTRA_IMAGES, images);
        args.putString(EXTRA_ALT, alt);
        dialog.setArguments(args);
        // A black full-screen theme without a title, so the photos fill the screen.
        dialog.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.show(fm, "OfficeImagesDialogFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.raltenor_maps_fragment_office_images, container, false);
        final long officeId = getArguments().getLong(EXTRA_OFFICE_ID);
        final String[] images = getArguments().getStringArray(EXTRA_IMAGES);
        ((TextView) view.findViewById(R.id.tv_title)).setText(getArguments().getString(EXTRA_ALT));
        ViewPager vpImages = (ViewPager) view.findViewById(R.id.vp_images);
        vpImages.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // images must be non-null, because the adapter reads its length directly.
                return images.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself, so an identity comparison is
                // enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                // For office 42 and file a.jpg the address is the base plus "42/a.jpg". Passing
                // this fragment to Glide.with ties the load to the dialog's lifecycle.
                Glide.with(OfficeImagesDialogFragment.this).load(imagesUrl() + officeId + "/" + images[position]).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Pages the pager discards are removed from the container, since instantiateItem
                // added them there.
                container.removeView((View) object);
            }
        });
        // Set after the adapter so that the requested start page exists.
        vpImages.setCurrentItem(getArguments().getInt(EXTRA_POSITION));
        return view;
    }
}
