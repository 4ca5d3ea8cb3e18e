/*
 * Gets the target path and the captured bytes through the arguments set by newInstance, then
 * decodes a reduced bitmap for the preview. Saving overwrites the file at the path with the
 * original bytes and finishes the activity with RESULT_OK. Discarding pops the back stack, and
 * save failures go to the injected ExceptionReporter.
 */
package com.obvolix.lib.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.obvolix.lib.R;
import com.obvolix.lib.VoxLib;
import com.obvolix.lib.util.ExceptionReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.inject.Inject;

/**
 * Shows a preview of a captured image and lets the user save it to the
 * given path or discard it.
 */
public class VoxDisplayFragment extends Fragment {
    private static final String TAG = VoxDisplayFragment.class.getCanonicalName();

    private static final String KEY_PATH = "path";
    private static final String KEY_IMAGE_CONTENT = "image";
    private static final String KEY_PARAMS = "params";

    @Inject ExceptionReporter exceptionReporter;

    private ImageView imagePreview = null;

    /**
     * Full-resolution bytes taken from the arguments; saving writes these, not the downsampled
     * bitmap.
     */
    private byte[] image = null;

    public static VoxDisplayFragment newInstance(String path, byte[] image) {
        VoxDisplayFragment fragment = new VoxDisplayFragment();

        Bundle args = new Bundle();
        args.putString(KEY_PATH, path);
        args.putByteArray(KEY_IMAGE_CONTENT, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Injecting in onCreate means exceptionReporter is set before any button can call
        // saveImage.
        VoxLib.inject(this);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display, container, false);

        imagePreview = (ImageView) view.findViewById(R.id.imagePreview);

        Button saveImageBtn = (Button) view.findViewById(R.id.saveImageBtn);
        Button discardImageBtn = (Button) view.findViewById(R.id.discardImageBtn);

        // Requires the arguments bundle from newInstance; the image must be non-null for
        // setImagePreview to read its length.
        Bundle args = getArguments();
        image = args.getByteArray(KEY_IMAGE_CONTENT);
        final String path = args.getString(KEY_PATH);

        saveImageBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveImage(path);
            }
        });

        discardImageBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Undoes the transaction that showed this fragment, returning to the fragment it
                // replaced.
                getFragmentManager().popBackStackImmediate();
            }
        });

        setImagePreview();

        return view;
    }

    private void setImagePreview() {

        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inMutable = false;
        // A sample size of 2 decodes half the width and height, so a 4000x3000 capture previews at
        // 2000x1500 with a quarter of the pixels.
        opts.inSampleSize = 2;

        imagePreview.setImageBitmap(
                BitmapFactory.decodeByteArray(image, 0, image.length, opts));
    }

    private void saveImage(String imagePath) {
        File photo = new File(imagePath);

        // Any existing file at the path is removed first so the new image takes its place.
        if (photo.exists()) {
            photo.delete();
        }

        try {
            FileOutputStream fos = new FileOutputStream(photo.getPath());

            try {
                fos.write(image);
            } finally {
                // Closing in finally releases the stream even when write throws; that IOException
                // still reaches the catch below.
                fos.close();
            }

            Log.i(TAG, "Image Stored at " + photo.getPath());

            // Only a successful write sets RESULT_OK and finishes the activity; after a failure
            // the user stays on the preview.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
        catch (IOException e) {
            Log.e("PictureDemo", "Exception in photoCallback", e);
            exceptionReporter.reportException(e, "Unable to save image " + imagePath);
        }
    }
}
