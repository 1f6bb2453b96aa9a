/*
 * Shows one class's photo and video archive as a paged grid loaded from a SOAP web service, and
 * lets the user upload new media or delete items. onCreateView wires up the views and starts
 * LoadGalleryPage for page 1; each finished page is appended to galleryInformations and rebound
 * through a new GalleryListAdapter, and pulling from the end of the grid asks for the next page.
 * Media picked in onActivityResult is turned into entries in the shared FilesList, which SaveFile
 * sends to the service; videos are first copied to an FTPS server. DeleteFile removes an item by
 * ID, and both SaveFile and DeleteFile reset to page 1 and reload after an "OK" reply. Each
 * background task writes its reply into a field that only its own onPostExecute reads.
 */
package com.norsalix.schoolmanager;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ortiz.touchview.TouchImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Needs a "ClassID" and a "ClassName" string in its arguments, both read in onCreateView; without
 * an arguments Bundle, getArguments() returns null and view creation fails there.
 */
public class GalleryItems extends Fragment {

    /**
     * Loaded from assets in onCreateView and reused by every label, dialog and toast in the
     * fragment, including the adapter rows, so they must be set before any of those run.
     */
    Typeface iransans, iransansfa;
    private PullToRefreshGridView galleryList;
    /**
     * galaryResult, SaveGalleryReslt and deleteResult each hold the raw reply of one background
     * task and are set to null when that task starts, so null or empty in onPostExecute means the
     * call failed. videoPath is written by the video pick branch and read later by SaveFile.
     */
    private String ClassID, galaryResult, SaveGalleryReslt, deleteResult, videoPath;
    /**
     * Grows across pages: each loaded page is appended here, and the list is cleared only before a
     * reload from page 1. The adapter holds this same list object, not a copy.
     */
    private ArrayList<HashMap<String, String>> galleryInformations;
    /**
     * One dialog per operation: page loading, saving, deleting and video buffering, in that order.
     * All four are made non-cancelable, so only code dismisses them.
     */
    private ProgressDialog progDailog, progDailog2, progDailog3, progDailog4;
    /**
     * Close and open animations run on the two small buttons and their labels; the clock and
     * anticlock animations rotate the main button.
     */
    private Animation fab_close, fab_open, fab_clock, fab_anticlock;
    private FloatingActionButton fab_main, fab1_video, fab2_pic;
    /**
     * True while the two pick buttons are expanded; each pick button's click also sets it back to
     * false so the next main-button tap opens the menu again.
     */
    private boolean isOpen;
    /**
     * pageNumber is the 1-based page requested from the service; width and sheight are the display
     * size in pixels, used to size images and grid rows.
     */
    private int pageNumber = 1, width, sheight;
    /**
     * Collects the media for the next upload: base64 JPEG objects for images, or one FTP file name
     * for a video, each under the key "Image". It is replaced with an empty array after a save
     * result, a delete success or a closed pick dialog.
     */
    private JSONArray FilesList = new JSONArray();
    private TextView textview_mail, textview_share;

    /**
     * Builds the whole screen, then starts the first page load if a network is connected, or
     * otherwise shows a blocking dialog whose button retries the check and the load.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_gallery_items, container, false);
        iransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransans.ttf");
        iransansfa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransansfa.ttf");
        galleryList = (PullToRefreshGridView) rootview.findViewById(R.id.galleryList);
        galleryInformations = new ArrayList<>();
        // The floating buttons and their labels live in an included layout, so they are looked up
        // inside that view rather than in rootview.
        View fabLay = rootview.findViewById(R.id.includedFab);
        fab_main = (FloatingActionButton) fabLay.findViewById(R.id.fab);
        fab1_video = (FloatingActionButton) fabLay.findViewById(R.id.fab1);
        fab2_pic = (FloatingActionButton) fabLay.findViewById(R.id.fab2);
        fab_close = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fab_open);
        fab_clock = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fab_rotate_clock);
        fab_anticlock = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fab_rotate_anticlock);
        textview_mail = (TextView) fabLay.findViewById(R.id.textview_mail);
        textview_mail.setTypeface(iransans);
        textview_share = (TextView) fabLay.findViewById(R.id.textview_share);
        textview_share.setTypeface(iransans);
        // Toggles the menu: closing plays the close animation on both pick buttons and labels and
        // turns their clicks off; opening does the reverse. setClickable keeps hidden buttons from
        // taking taps.
        fab_main.setOnClickListener(view -> {
            if (isOpen) {
                textview_mail.startAnimation(fab_close);
                textview_share.startAnimation(fab_close);
                fab2_pic.startAnimation(fab_close);
                fab1_video.startAnimation(fab_close);
                fab_main.startAnimation(fab_anticlock);
                fab2_pic.setClickable(false);
                fab1_video.setClickable(false);
                isOpen = false;
            } else {
                textview_share.startAnimation(fab_open);
                textview_mail.startAnimation(fab_open);
                fab2_pic.startAnimation(fab_open);
                fab1_video.startAnimation(fab_open);
                fab_main.startAnimation(fab_clock);
                fab2_pic.setClickable(true);
                fab1_video.setClickable(true);
                isOpen = true;
            }
        });
        fab2_pic.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            // Multiple selection is only requested on API 18 and later; on older systems the
            // picker returns a single item through getData, which onActivityResult handles
            // separately.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request code 1 is shared with the video picker below, so onActivityResult tells the
            // two apart by the picked item's MIME type, not by the code.
            startActivityForResult(Intent.createChooser(intent, "لطفاً عکس مورد نظر را انتخاب کنید"), 1);
            // Collapses the menu straight away, with the same steps as closing it from the main
            // button.
            textview_mail.startAnimation(fab_close);
            textview_share.startAnimation(fab_close);
            fab2_pic.startAnimation(fab_close);
            fab1_video.startAnimation(fab_close);
            fab_main.startAnimation(fab_anticlock);
            fab2_pic.setClickable(false);
            fab1_video.setClickable(false);
            isOpen = false;
        });
        fab1_video.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Video picking allows only one item, so a video always arrives through getData rather
            // than ClipData.
            startActivityForResult(Intent.createChooser(intent, "لطفاً ویدئو مورد نظر را انتخاب کنید"), 1);
            textview_mail.startAnimation(fab_close);
            textview_share.startAnimation(fab_close);
            fab2_pic.startAnimation(fab_close);
            fab1_video.startAnimation(fab_close);
            fab_main.startAnimation(fab_anticlock);
            fab2_pic.setClickable(false);
            fab1_video.setClickable(false);
            isOpen = false;
        });
        // Each dialog gets its message as a SpannableString carrying a CustomTypefaceSpan over the
        // whole text, so the message draws in the bundled font rather than the system one.
        progDailog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog.setCanceledOnTouchOutside(false);
        Typeface byekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/byekan.ttf");
        SpannableString ProgressTxt = new SpannableString("در حال بارگذاری اطلاعات...");
        ProgressTxt.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog.setMessage(ProgressTxt);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        progDailog2 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog2.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt2 = new SpannableString("در حال ذخیره اطلاعات...");
        ProgressTxt2.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog2.setMessage(ProgressTxt2);
        progDailog2.setIndeterminate(false);
        progDailog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog2.setCancelable(false);

        progDailog3 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog3.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt3 = new SpannableString("در حال حذف اطلاعات...");
        ProgressTxt3.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt3.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog3.setMessage(ProgressTxt3);
        progDailog3.setIndeterminate(false);
        progDailog3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog3.setCancelable(false);

        progDailog4 = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        progDailog4.setCanceledOnTouchOutside(false);
        SpannableString ProgressTxt4 = new SpannableString("در حال دریافت ویدئو...");
        ProgressTxt4.setSpan(new CustomTypefaceSpan("", byekan), 0, ProgressTxt4.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        progDailog4.setMessage(ProgressTxt4);
        progDailog4.setIndeterminate(false);
        progDailog4.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog4.setCancelable(false);

        galleryList = (PullToRefreshGridView) rootview.findViewById(R.id.galleryList);
        // PULL_FROM_END lets the user pull at the bottom of the grid to load older items;
        // LoadGalleryPage switches it to DISABLED once a short page shows there is nothing more.
        galleryList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        galleryList.getLoadingLayoutProxy().setPullLabel(getString(R.string.str244));
        galleryList.getLoadingLayoutProxy().setRefreshingLabel("بارگذاری اطلاعات قدیمی تر...");
        galleryList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.str244));
        galleryList.getLoadingLayoutProxy().setTextTypeface(iransans);
        // Moves to the next page before the request is built, since LoadGalleryPage reads
        // pageNumber in the background; a failed load steps it back again.
        galleryList.setOnRefreshListener(refreshView -> {
            pageNumber++;
            new LoadGalleryPage().execute();
        });
        // Read before any LoadGalleryPage runs, because every page request sends this value.
        ClassID = getArguments().getString("ClassID");
        // The screen size is captured once here and reused for image overrides and for the grid
        // row height in the adapter.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        sheight = dm.heightPixels;

        final LinearLayout mainContent = (LinearLayout) rootview.findViewById(R.id.mainContent);
        // Keeps the background image at a fixed aspect ratio of the screen width; with a width of
        // 1080 pixels this gives round(1080 / 0.5833333) = 1851 pixels tall.
        int bannerHeight = (int) Math.round(width / 0.5833333);
        // The background is applied from a Glide callback, so it appears after loading finishes
        // and a scaled bitmap is drawn instead of the full resource.
        Glide.with(this)
                .asBitmap()
                .load(R.mipmap.background)
                .apply(new RequestOptions()
                        .override(width, bannerHeight))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, final Transition<? super Bitmap> transition) {
                        BitmapDrawable background = new BitmapDrawable(getResources(), resource);
                        mainContent.setBackground(background);
                    }
                });
        ImageView topBorder = (ImageView) rootview.findViewById(R.id.top_border);
        // Same idea for the top border strip: 1080 / 13.85167 is about 77.97, which rounds to 78
        // pixels.
        int topHeight = (int) Math.round(width / 13.85167);
        Glide.with(this).load(R.drawable.containertop)
                .apply(new RequestOptions()
                        .override(width, topHeight))
                .into(topBorder);
        // Spins the flower image half a turn every 3 seconds at a constant speed, repeating for as
        // long as the view lives.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView imageView = (ImageView) rootview.findViewById(R.id.flower);
        imageView.startAnimation(rotate);
        TextView txtTitle = (TextView) rootview.findViewById(R.id.titleTxt);
        txtTitle.setTypeface(iransans);
        TextView galaryTitle = (TextView) rootview.findViewById(R.id.galaryTitle);
        galaryTitle.setTypeface(iransans);
        txtTitle.setText("آرشیو عکس و فیلم کلاس " + getArguments().getString("ClassName"));
        galaryTitle.setText("آرشیو عکس و فیلم های کلاس " + getArguments().getString("ClassName"));
        ImageButton imgBtn = (ImageButton) rootview.findViewById(R.id.btnReturn);
        // Goes back only when the back stack has an entry, so on an empty stack the button does
        // nothing.
        imgBtn.setOnClickListener(view -> {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The timeout argument is passed but the check only looks at the current active network,
        // so this returns at once.
        if (internetConnectionAvailable(5)) {
            new LoadGalleryPage().execute();
        } else {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            TextView contentText = (TextView) dialog.findViewById(R.id.txt_content);
            TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);
            contentText.setTypeface(iransans);
            titleText.setTypeface(iransans);
            Button dialogButton = (Button) dialog.findViewById(R.id.btn_refresh);
            dialogButton.setTypeface(iransans);
            // The dialog stays open until a network is found; a tap while offline does nothing at
            // all.
            dialogButton.setOnClickListener(v -> {
                if (internetConnectionAvailable(5)) {
                    new LoadGalleryPage().execute();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // isRemoving guards against showing a dialog while the fragment is being taken down,
            // which would attach a window to a closing screen.
            if (!isRemoving())
                dialog.show();
        }

        return rootview;
    }

    /**
     * Handles the picker result for request code 1 in three ways: several images via ClipData, a
     * single image, or a single video. Each branch shows a dialog where the user types a title,
     * and acceptance starts SaveFile.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, any other request code or a missing Intent leaves the screen
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            // ClipData is present when the picker returned one or more items through multiple
            // selection; only the first item is previewed, but every item is encoded into
            // FilesList by the loop below.
            if (data.getClipData() != null) {
                ClipData mClipData = data.getClipData();
                if (mClipData.getItemCount() > 0) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog_addimage);
                    TextView text = (TextView) dialog.findViewById(R.id.ImageTitle);
                    EditText titleTxt = (EditText) dialog.findViewById(R.id.imgVideoTitle);
                    text.setTypeface(iransans);
                    titleTxt.setTypeface(iransansfa);
                    final TouchImageView imageView = (TouchImageView) dialog.findViewById(R.id.img_gallery);
                    VideoView video_gallery = (VideoView) dialog.findViewById(R.id.video_gallery);
                    video_gallery.setVisibility(View.GONE);
                    ImageButton acceptBtn = (ImageButton) dialog.findViewById(R.id.acceptBtn);
                    // This multi-image accept checks the network before saving; the single-image
                    // accept below does not.
                    acceptBtn.setOnClickListener(v -> {
                        if (internetConnectionAvailable(5)) {
                            // FilesList is filled by Glide callbacks that finish after the dialog
                            // appears, so a tap before the first image is encoded fails this check
                            // and shows the enter-data message even when a title was typed.
                            if (!TextUtils.isEmpty(titleTxt.getText().toString().trim()) && FilesList.length() > 0) {
                                new SaveFile(titleTxt.getText().toString().trim(), "1", false).execute();
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } else {
                                MessageBox("لطفاً ابتدا اطلاعات را وارد کنید", Toast.LENGTH_SHORT);
                            }
                        } else {
                            MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_SHORT);
                        }
                    });
                    ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.closeBtn);
                    // Closing throws away the encoded images so they are not sent with a later
                    // pick.
                    closeBtn.setOnClickListener(v -> {
                        FilesList = new JSONArray(new ArrayList<>());
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    });
                    // Back or an outside tap cancels the dialog, and this clears FilesList just as
                    // the close button does.
                    dialog.setOnCancelListener(d -> FilesList = new JSONArray(new ArrayList<>()));
                    // Turns the content Uri into a file path through GetUriPath and falls back to
                    // the Uri's own path when that returns null; Glide then loads the file from
                    // that path.
                    ClipData.Item item = mClipData.getItemAt(0);
                    String mPath = GetUriPath.getPath(getActivity(), item.getUri());
                    if (mPath == null) {
                        mPath = item.getUri().getPath();
                    }
                    Glide.with(getActivity())
                            .asBitmap()
                            .load(new File(mPath))
                            .apply(new RequestOptions()
                                    .override(width - 10, 300))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(final Bitmap resource, final Transition<? super Bitmap> transition) {
                                    imageView.setImageBitmap(resource);
                                }
                            });
                    if (!isRemoving()) {
                        dialog.show();
                    }
                }
                // Runs even when the item count is zero, in which case it adds nothing. Each item
                // whose path resolves is scaled and encoded on its own, in whatever order Glide
                // finishes.
                for (int i = 0; i < mClipData.getItemCount(); i++) {
                    ClipData.Item item = mClipData.getItemAt(i);
                    String mPath = GetUriPath.getPath(getActivity(), item.getUri());
                    if (mPath == null) {
                        mPath = item.getUri().getPath();
                    }
                    if (mPath != null) {
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(new File(mPath))
                                .apply(new RequestOptions()
                                        .override(width - 10, 300))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(final Bitmap resource, final Transition<? super Bitmap> transition) {
                                        try {
                                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                            // Scales to fit width-10 by 300 pixels, then
                                            // compresses as JPEG at quality 70 and base64-encodes
                                            // the bytes, so each entry is a text string that fits
                                            // in the JSON sent by SaveFile.
                                            resource.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                                            byte[] byteArray = byteArrayOutputStream.toByteArray();
                                            JSONObject fileItem = new JSONObject();
                                            fileItem.put("Image", Base64.encodeToString(byteArray, Base64.DEFAULT));
                                            // A failure to build the entry is dropped silently, so
                                            // that image is simply missing from the upload.
                                            FilesList.put(fileItem);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                    }
                }
            } else {
                // Single-item results arrive as getData. The content resolver gives the MIME type;
                // when it returns null, the Uri text itself is searched for "image" or "video".
                Uri selectedMediaUri = data.getData();
                String mediaType = getActivity().getContentResolver().getType(selectedMediaUri);
                if (mediaType == null)
                    mediaType = selectedMediaUri.toString();
                // contains matches any MIME type or Uri text with "image" in it, for example
                // image/png or image/jpeg.
                if (mediaType.contains("image")) {
                    Uri mImageCaptureUri = data.getData();
                    String mPath = GetUriPath.getPath(getActivity(), mImageCaptureUri);
                    if (mPath == null) {
                        mPath = mImageCaptureUri.getPath();
                    }
                    if (mPath != null) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_dialog_addimage);
                        TextView text = (TextView) dialog.findViewById(R.id.ImageTitle);
                        EditText titleTxt = (EditText) dialog.findViewById(R.id.imgVideoTitle);
                        text.setTypeface(iransans);
                        titleTxt.setTypeface(iransansfa);
                        final TouchImageView imageView = (TouchImageView) dialog.findViewById(R.id.img_gallery);
                        VideoView video_gallery = (VideoView) dialog.findViewById(R.id.video_gallery);
                        video_gallery.setVisibility(View.GONE);
                        ImageButton acceptBtn = (ImageButton) dialog.findViewById(R.id.acceptBtn);
                        acceptBtn.setOnClickListener(v -> {
                            // Same title-and-content rule as the multi-image dialog, but with no
                            // network check before SaveFile starts.
                            if (!TextUtils.isEmpty(titleTxt.getText().toString().trim()) && FilesList.length() > 0) {
                                new SaveFile(titleTxt.getText().toString().trim(), "1", false).execute();
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } else {
                                MessageBox("لطفاً ابتدا اطلاعات را وارد کنید", Toast.LENGTH_SHORT);
                            }
                        });
                        ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.closeBtn);
                        closeBtn.setOnClickListener(v -> {
                            FilesList = new JSONArray(new ArrayList<>());
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setOnCancelListener(d -> FilesList = new JSONArray(new ArrayList<>()));
                        // For one image the same Glide result is both encoded into FilesList and
                        // shown as the preview, so the preview appears at the same time as the
                        // entry is added.
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(new File(mPath))
                                .apply(new RequestOptions()
                                        .override(width - 10, 300))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(final Bitmap resource, final Transition<? super Bitmap> transition) {
                                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                        resource.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                                        try {
                                            JSONObject fileItem = new JSONObject();
                                            fileItem.put("Image", Base64.encodeToString(byteArray, Base64.DEFAULT));
                                            FilesList.put(fileItem);
                                        } catch (Exception ignored) {
                                        }
                                        imageView.setImageBitmap(resource);
                                    }
                                });
                        if (!isRemoving()) {
                            dialog.show();
                        }
                    }
                } else if (mediaType.contains("video")) {
                    // The resolved path is kept in the videoPath field because SaveFile later
                    // reads it in the background to upload the file by FTPS.
                    Uri mImageCaptureUri = data.getData();
                    videoPath = GetUriPath.getPath(getActivity(), mImageCaptureUri);
                    if (videoPath == null) {
                        videoPath = mImageCaptureUri.getPath();
                    }
                    if (videoPath != null) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_dialog_addimage);
                        TextView text = (TextView) dialog.findViewById(R.id.ImageTitle);
                        EditText titleTxt = (EditText) dialog.findViewById(R.id.imgVideoTitle);
                        text.setTypeface(iransans);
                        titleTxt.setTypeface(iransansfa);
                        TouchImageView imageView = (TouchImageView) dialog.findViewById(R.id.img_gallery);
                        imageView.setVisibility(View.GONE);
                        final VideoView video_gallery = (VideoView) dialog.findViewById(R.id.video_gallery);
                        // The preview plays straight from the local path through a VideoView with
                        // standard playback controls.
                        final Uri myUri = Uri.parse(videoPath);
                        video_gallery.setVideoURI(myUri);
                        final MediaController mc = new MediaController(getActivity());
                        video_gallery.setMediaController(mc);
                        video_gallery.start();
                        ImageButton acceptBtn = (ImageButton) dialog.findViewById(R.id.acceptBtn);
                        // Unlike images, a video needs only a title here: FilesList gets the
                        // uploaded file name inside SaveFile, after the FTPS transfer.
                        acceptBtn.setOnClickListener(v -> {
                            if (!TextUtils.isEmpty(titleTxt.getText().toString().trim())) {
                                File file = new File(String.valueOf(myUri));
                                // Size in whole megabytes by integer division: 53,477,376 bytes
                                // gives 52,224 KB and then 51 MB, which is rejected, while
                                // 52,953,088 bytes gives exactly 50 and passes.
                                int videoSize = Integer.parseInt(String.valueOf((file.length() / 1024) / 1024));
                                if (videoSize > 50) {
                                    MessageBox("حجم ویدئو بیشتر از 50 مگابایت است", Toast.LENGTH_SHORT);
                                } else {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    // The dialog is already gone at this point, so when offline
                                    // the user sees only the toast and has to pick the video
                                    // again.
                                    if (internetConnectionAvailable(5)) {
                                        new SaveFile(titleTxt.getText().toString().trim(), "0", false).execute();
                                    } else {
                                        MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_SHORT);
                                    }
                                }
                            } else {
                                MessageBox("لطفاً ابتدا اطلاعات را وارد کنید", Toast.LENGTH_SHORT);
                            }
                        });
                        ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.closeBtn);
                        // The video dialog sets no cancel listener; only this button clears
                        // FilesList.
                        closeBtn.setOnClickListener(v -> {
                            FilesList = new JSONArray(new ArrayList<>());
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        });
                        if (!isRemoving()) {
                            dialog.show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs out, then closes the connection; returns false if either step throws IOException, with
     * the stack trace printed.
     */
    private boolean disconnectFromFtpServer(FTPClient ftpClient) {
        try {
            ftpClient.logout();
            ftpClient.disconnect();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the active network from ConnectivityManager; true only when there is one and it reports
     * connected. Reaching the web service is not tested.
     */
    public boolean internetConnectionAvailable(int timeOut) {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Shows a custom toast near the bottom of the screen, inflated from custom_toast with the
     * message in the bundled font; time is one of the Toast length constants.
     */
    private void MessageBox(String messageTxt, int time) {
        LayoutInflater inflater = getLayoutInflater();
        // The root passed to inflate is looked up in the activity's view tree, so the toast layout
        // gets its layout parameters from that container when it exists.
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(iransans);
        text.setText(messageTxt);
        Toast toast = new Toast(getActivity().getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(time);
        toast.setView(layout);
        toast.show();
    }

    //AsyncTask Delete File
    private class DeleteFile extends AsyncTask<String, Void, Void> {
        /**
         * Server ID of the item to delete, taken from the "ID" entry of the row the user opened.
         */
        String fileID;

        DeleteFile(final String fID) {
            this.fileID = fID;
        }

        /**
         * Calls the DeletImage operation with the item ID and fixed teacher, security and role
         * values, then stores the text reply in deleteResult. Any exception leaves deleteResult
         * null.
         */
        @Override
        protected Void doInBackground(String... params) {
            deleteResult = null;
            SoapObject request = new SoapObject("http://schoolapp.example/", "DeletImage");
            PropertyInfo ArchiveImagesID = new PropertyInfo();
            ArchiveImagesID.setName("ArchiveImagesID");
            ArchiveImagesID.setValue(fileID);
            request.addProperty(ArchiveImagesID);
            PropertyInfo TeacherIDParam = new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            TeacherIDParam.setValue("0");
            request.addProperty(TeacherIDParam);
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);
            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet switches ksoap2 to the encoding that ASP.NET asmx services expect; the same
            // settings are used by the other two tasks.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://schoolapp.example/webservice/schoolws.asmx");
            try {
                se.call("http://schoolapp.example/DeletImage", envelope);
                // The reply is read as a SoapPrimitive; a fault or another reply type ends up in
                // the catch and leaves the result null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                deleteResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after the call; isAdded returns early when the fragment is no
         * longer attached, since the toast and list code below need the activity.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (!isAdded())
                return;
            if (progDailog3 != null && progDailog3.isShowing()) {
                progDailog3.dismiss();
            }
            // Null or empty means the call failed and is reported as a lost connection; a
            // non-empty reply other than "OK" leaves the list unchanged and shows no message.
            if (!TextUtils.isEmpty(deleteResult)) {
                if (deleteResult.equals("OK")) {
                    // A successful delete rebuilds the list from scratch: page 1, pull re-enabled,
                    // old rows cleared, then a fresh LoadGalleryPage.
                    MessageBox("فایل با موفقیت حذف شد", Toast.LENGTH_LONG);
                    FilesList = new JSONArray(new ArrayList<>());
                    pageNumber = 1;
                    galleryList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    galleryInformations.clear();
                    new LoadGalleryPage().execute();
                }
            } else {
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onPreExecute() {
            if (!isRemoving()) {
                progDailog3.show();
            }
        }
    }

    //AsyncTask For Getting a Page of Images/Videos
    private class LoadGalleryPage extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            galaryResult = null;
            SoapObject request = new SoapObject("http://schoolapp.example/", "SelectImagePagination");
            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            ClassIDParam.setValue(ClassID);
            request.addProperty(ClassIDParam);
            PropertyInfo PageNumParam = new PropertyInfo();
            PageNumParam.setName("PageNum");
            // Sent as an int, read in the background thread at the time of the call, after the
            // refresh listener has already increased it.
            PageNumParam.setValue(pageNumber);
            request.addProperty(PageNumParam);
            PropertyInfo TeacherIDParam = new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            TeacherIDParam.setValue("0");
            request.addProperty(TeacherIDParam);
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);
            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://schoolapp.example/webservice/schoolws.asmx");
            try {
                se.call("http://schoolapp.example/SelectImagePagination", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                galaryResult = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isAdded())
                return;
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            galleryList.onRefreshComplete();
            // The reply is expected to be a JSON array of objects with ID, Title, URL and IsImage
            // fields; a parse error or a missing field is swallowed, and rows added before it stay
            // in the list.
            if (!TextUtils.isEmpty(galaryResult)) {
                try {
                    JSONArray jArray;
                    jArray = new JSONArray(galaryResult);
                    // Each new row is appended after the rows of earlier pages, and a new adapter
                    // is set over the whole list in both cases, so an empty page still shows what
                    // was loaded before.
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            HashMap<String, String> galleryItem = new HashMap<>();
                            galleryItem.put("ID", json_data.getString("ID"));
                            galleryItem.put("Title", json_data.getString("Title"));
                            galleryItem.put("URL", json_data.getString("URL"));
                            galleryItem.put("IsImage", json_data.getString("IsImage"));
                            galleryInformations.add(galleryItem);
                        }
                        galleryList.setAdapter(new GalleryListAdapter(galleryInformations));
                    } else {
                        galleryList.setAdapter(new GalleryListAdapter(galleryInformations));
                    }
                    // A page with fewer than 15 items is taken as the last one and pulling is
                    // turned off; for example, 9 items disables it, while exactly 15 keeps it on
                    // so one more pull can return an empty page.
                    if (jArray.length() < 15) {
                        galleryList.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                } catch (Exception ignored) {
                }
            } else {
                // Steps back the page number that the pull raised, so the next pull asks for the
                // same page again; for example, 4 returns to 3.
                pageNumber--;
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog is shown for every page, including the pulls after the first.
            if (!isRemoving()) {
                progDailog.show();
            }
        }
    }

    //AsyncTask Save Image/Video
    private class SaveFile extends AsyncTask<String, Void, Void> {
        /**
         * recordTitle is the text the user typed; IsImageCon is "1" for images and "0" for a video
         * and is sent as-is to the service.
         */
        String recordTitle, IsImageCon;
        /**
         * Stored from the constructor; doInBackground does not read it.
         */
        boolean isCompressed;

        SaveFile(final String rTitle, final String isImg, final boolean isCmprss) {
            recordTitle = rTitle;
            IsImageCon = isImg;
            isCompressed = isCmprss;
        }

        @Override
        protected Void doInBackground(String... params) {
            SaveGalleryReslt = null;
            SoapObject request = new SoapObject("http://schoolapp.example/", "AddVideoImage");
            PropertyInfo Title = new PropertyInfo();
            Title.setName("Title");
            // The title is sent as base64 of its UTF-8 bytes; the adapter decodes Title the same
            // way, so titles in any script round-trip.
            Title.setValue(Base64.encodeToString(recordTitle.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
            request.addProperty(Title);
            PropertyInfo ClassIDParam = new PropertyInfo();
            ClassIDParam.setName("ClassID");
            ClassIDParam.setValue(ClassID);
            request.addProperty(ClassIDParam);
            PropertyInfo TeacherIDParam = new PropertyInfo();
            TeacherIDParam.setName("TeacherID");
            TeacherIDParam.setValue("0");
            request.addProperty(TeacherIDParam);
            PropertyInfo URLImage = new PropertyInfo();
            URLImage.setName("URLImage");
            // Only the video path talks to FTP; images already sit in FilesList as base64 text.
            if (IsImageCon.equals("0")) {
                try {
                    FTPSClient mFtpClient = new FTPSClient();
                    // The FTPS client uses the default trust manager and checks the server host
                    // name against its certificate during the TLS handshake.
                    mFtpClient.setTrustManager(TrustManagerUtils.getDefaultTrustManager(null));
                    mFtpClient.setEndpointCheckingEnabled(true);
                    // A data timeout of 999999 milliseconds, about 16.7 minutes, leaves time for a
                    // file up to the 50 MB limit on slow links.
                    mFtpClient.setDataTimeout(999999);
                    mFtpClient.connect(System.getProperty("ftp.host", "203.0.113.10"));
                    mFtpClient.login("YOUR_FTP_USER", "YOUR_FTP_PASSWORD");
                    // Only the reply code of login is checked; on any other code the client
                    // disconnects and the task ends without a SOAP call.
                    if (FTPReply.isPositiveCompletion(mFtpClient.getReplyCode())) {
                        // PBSZ 0 and PROT P ask for an encrypted data channel, which FTPS needs
                        // before the file transfer, and binary mode keeps the video bytes
                        // unchanged.
                        mFtpClient.execPBSZ(0);
                        mFtpClient.execPROT("P");
                        mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
                        BufferedInputStream buffIn;
                        buffIn = new BufferedInputStream(new FileInputStream(new File(videoPath)));
                        // Passive mode makes the client open the data connection itself, which
                        // works from behind NAT on mobile networks.
                        mFtpClient.enterLocalPassiveMode();
                        Calendar calendar = Calendar.getInstance();
                        // The name joins year, month, day, hour, minute, second and millisecond
                        // with no padding; Calendar.MONTH counts from 0, and hour 9, minute 5,
                        // second 30 and millisecond 7 add "95307".
                        String fileName = String.valueOf(calendar.get(Calendar.YEAR)) + String.valueOf(calendar.get(Calendar.MONTH))
                                + String.valueOf(calendar.get(Calendar.DATE)) + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))
                                + String.valueOf(calendar.get(Calendar.MINUTE)) + String.valueOf(calendar.get(Calendar.SECOND))
                                + String.valueOf(calendar.get(Calendar.MILLISECOND));
                        // Keeps the source file's extension: a path ending in "clip.mp4" adds
                        // ".mp4", and a path with no dot, or only one at index 0, adds nothing.
                        if (videoPath.lastIndexOf('.') > 0) {
                            fileName += "." + videoPath.substring(videoPath.lastIndexOf('.') + 1);
                        }
                        boolean stored = mFtpClient.storeFile(fileName, buffIn);
                        buffIn.close();
                        disconnectFromFtpServer(mFtpClient);
                        // A failed transfer returns before the SOAP call, so SaveGalleryReslt
                        // stays null and onPostExecute reports a connection error and clears
                        // FilesList.
                        if (!stored)
                            return null;
                        try {
                            JSONObject fileItem = new JSONObject();
                            fileItem.put("Image", fileName);
                            FilesList.put(fileItem);
                        } catch (Exception ignored) {
                        }
                    } else {
                        disconnectFromFtpServer(mFtpClient);
                        return null;
                    }
                } catch (IOException | GeneralSecurityException e) {
                    // Connection, stream or TLS errors end the task the same way, with
                    // SaveGalleryReslt still null.
                    e.printStackTrace();
                    return null;
                }
            }
            // FilesList is sent as JSON text, for example [{"Image":"<base64>"}, ...] for images
            // or one entry holding the FTP file name for a video.
            URLImage.setValue(FilesList.toString());
            request.addProperty(URLImage);
            PropertyInfo IsImage = new PropertyInfo();
            IsImage.setName("IsImage");
            IsImage.setValue(IsImageCon);
            request.addProperty(IsImage);
            PropertyInfo IsManagement = new PropertyInfo();
            IsManagement.setName("IsManagement");
            IsManagement.setValue("1");
            request.addProperty(IsManagement);
            PropertyInfo SecurityParam = new PropertyInfo();
            SecurityParam.setName("Security");
            SecurityParam.setValue("YOUR_SECURITY_KEY");
            request.addProperty(SecurityParam);
            PropertyInfo RoleIDParam = new PropertyInfo();
            RoleIDParam.setName("RoleID");
            RoleIDParam.setValue("6");
            request.addProperty(RoleIDParam);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE("https://schoolapp.example/webservice/schoolws.asmx");
            try {
                se.call("http://schoolapp.example/AddVideoImage", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                SaveGalleryReslt = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isAdded())
                return;
            if (progDailog2 != null && progDailog2.isShowing()) {
                progDailog2.dismiss();
            }
            if (!TextUtils.isEmpty(SaveGalleryReslt)) {
                // On "OK" the list reloads from page 1, as after a delete; a non-empty reply other
                // than "OK" keeps FilesList and shows nothing.
                if (SaveGalleryReslt.equals("OK")) {
                    MessageBox("فایل با موفقیت ذخیره شد", Toast.LENGTH_LONG);
                    FilesList = new JSONArray(new ArrayList<>());
                    pageNumber = 1;
                    galleryList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    galleryInformations.clear();
                    new LoadGalleryPage().execute();
                }
            } else {
                // A failed save clears FilesList, so the user has to pick the media again before
                // retrying.
                FilesList = new JSONArray(new ArrayList<>());
                MessageBox("ارتباط شما با اینترنت قطع شده است", Toast.LENGTH_LONG);
            }
        }

        @Override
        protected void onPreExecute() {
            if (!isRemoving()) {
                progDailog2.show();
            }
        }
    }

    /**
     * Binds the gallery rows to grid cells, with separate layouts and click behaviour for images
     * and videos, chosen by each row's IsImage value.
     */
    public class GalleryListAdapter extends BaseAdapter {
        /**
         * This is the fragment's galleryInformations list itself, so later appends are visible
         * once a new adapter is set.
         */
        private final ArrayList<HashMap<String, String>> GalleryInfo;

        GalleryListAdapter(ArrayList<HashMap<String, String>> itemsInfo) {
            GalleryInfo = itemsInfo;
        }

        /**
         * One cell per loaded row, across all pages loaded so far.
         */
        public int getCount() {
            return GalleryInfo.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types let the grid hand getView a recycled cell of the matching layout: an
         * image cell is never reused for a video row, or the other way round.
         */
        public int getViewTypeCount() {
            return 2;
        }

        public int getItemViewType(int position) {
            // IsImage is compared without regard to case, so "True" or "true" gives type 0 (image)
            // and any other value gives type 1 (video).
            return GalleryInfo.get(position).get("IsImage").toLowerCase().equals("true") ? 0 : 1;
        }

        /**
         * Builds or reuses the cell, sets its shortened title and thumbnail, and attaches a click
         * that opens a full-screen dialog with a delete option.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (GalleryInfo.get(position).get("IsImage").toLowerCase().equals("true")) {
                View gridView;
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    gridView = inflater.inflate(R.layout.custom_game_item, parent, false);
                    // Each cell is one fifth of the screen height tall; with sheight 1920 this is
                    // 384 pixels.
                    gridView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, sheight / 5));
                } else {
                    gridView = convertView;
                }
                TextView ptitle = (TextView) gridView.findViewById(R.id.gameName);
                ptitle.setTypeface(iransansfa, Typeface.BOLD);
                // Title is base64 of UTF-8 text, the same form SaveFile sends.
                final String itemTitle = new String(Base64.decode(GalleryInfo.get(position).get("Title"), Base64.DEFAULT), Charset.forName("UTF-8"));
                // Titles over 12 characters show their first 11 plus ".."; a 15-character title
                // shows 11 characters and "..", while a 12-character title is shown whole.
                if (itemTitle.length() > 12) {
                    ptitle.setText(itemTitle.substring(0, 11) + "..");
                } else {
                    ptitle.setText(itemTitle);
                }
                ImageView imageView = (ImageView) gridView.findViewById(R.id.gameImage);
                // For images the URL field holds base64 image bytes, decoded here and handed to
                // Glide as a byte array; no_image shows while it loads.
                Glide.with(getActivity())
                        .load(Base64.decode(GalleryInfo.get(position).get("URL"), Base64.DEFAULT))
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.no_image))
                        .into(imageView);
                // The full-screen dialog cannot be closed with back or an outside tap; only its
                // close button or a confirmed delete dismisses it.
                gridView.setOnClickListener(view -> {
                    final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog_image);
                    ImageButton btn = (ImageButton) dialog.findViewById(R.id.closeBtn);
                    btn.setOnClickListener(v -> {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    });
                    TextView text = (TextView) dialog.findViewById(R.id.ImageTitle);
                    text.setTypeface(iransans);
                    text.setText(itemTitle);
                    ImageButton deleteBtn = (ImageButton) dialog.findViewById(R.id.deleteBtn);
                    // Deleting asks for confirmation in a second dialog; cancel and the close icon
                    // dismiss only that dialog.
                    deleteBtn.setOnClickListener(view1 -> {
                        final Dialog dialog1 = new Dialog(getActivity());
                        dialog1.setCanceledOnTouchOutside(false);
                        dialog1.setCancelable(false);
                        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog1.setContentView(R.layout.custom_dialog_question);
                        TextView contentTXT = (TextView) dialog1.findViewById(R.id.txt_content);
                        TextView titleTXT = (TextView) dialog1.findViewById(R.id.txt_title);
                        contentTXT.setTypeface(iransansfa, Typeface.BOLD);
                        titleTXT.setTypeface(iransans);
                        contentTXT.setText("آیا از حذف فایل مورد نظر مطمئن هستید؟");
                        titleTXT.setText("حذف فایل");
                        ImageButton closeBtn = (ImageButton) dialog1.findViewById(R.id.btn_close);
                        closeBtn.setOnClickListener(v -> {
                            if (dialog1 != null && dialog1.isShowing()) {
                                dialog1.dismiss();
                            }
                        });
                        Button cancelBtn = (Button) dialog1.findViewById(R.id.cancelBtn);
                        cancelBtn.setTypeface(iransans);
                        cancelBtn.setOnClickListener(v -> {
                            if (dialog1 != null && dialog1.isShowing()) {
                                dialog1.dismiss();
                            }
                        });
                        Button AcceptBtn = (Button) dialog1.findViewById(R.id.acceptBtn);
                        AcceptBtn.setTypeface(iransans);
                        AcceptBtn.setOnClickListener(v -> {
                            // position is the cell's index at bind time and is used to look up the
                            // row's ID; both dialogs are dismissed as the delete starts.
                            new DeleteFile(GalleryInfo.get(position).get("ID")).execute();
                            if (dialog1 != null && dialog1.isShowing()) {
                                dialog1.dismiss();
                            }
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        });
                        if (!isRemoving()) {
                            dialog1.show();
                        }
                    });
                    VideoView video_gallery = (VideoView) dialog.findViewById(R.id.video_gallery);
                    video_gallery.setVisibility(View.GONE);
                    final TouchImageView imgView = (TouchImageView) dialog.findViewById(R.id.img_gallery);
                    imgView.setVisibility(View.VISIBLE);
                    // Decodes the same base64 bytes at a larger size for the zoomable view,
                    // bounded by width-50 by 500 pixels.
                    Glide.with(getActivity())
                            .asBitmap()
                            .load(Base64.decode(GalleryInfo.get(position).get("URL"), Base64.DEFAULT))
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)
                                    .override(width - 50, 500))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(final Bitmap bitmap, final Transition<? super Bitmap> transition) {
                                    imgView.setImageBitmap(bitmap);
                                }
                            });
                    if (!isRemoving()) {
                        dialog.show();
                    }
                });
                return gridView;
            } else {
                View gridView;
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    gridView = inflater.inflate(R.layout.custom_video_item, parent, false);
                    gridView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, sheight / 5));
                } else {
                    gridView = convertView;
                }
                TextView ptitle = (TextView) gridView.findViewById(R.id.gameName);
                ptitle.setTypeface(iransansfa, Typeface.BOLD);
                final String itemTitle = new String(Base64.decode(GalleryInfo.get(position).get("Title"), Base64.DEFAULT), Charset.forName("UTF-8"));
                if (itemTitle.length() > 12) {
                    ptitle.setText(itemTitle.substring(0, 11) + "..");
                } else {
                    ptitle.setText(itemTitle);
                }
                // For videos the URL field holds a file name that is added to the server's video
                // folder path to form the full address.
                final Uri uri = Uri.parse("https://schoolapp.example/files/video/" + GalleryInfo.get(position).get("URL"));
                ImageView imageView = (ImageView) gridView.findViewById(R.id.gameImage);
                // Glide is given the video address for the cell image, with no_image as the
                // placeholder.
                Glide.with(getActivity())
                        .load(uri)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.no_image))
                        .into(imageView);
                gridView.setOnClickListener(view -> {
                    final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog_image);
                    // The buffering dialog is shown before the player dialog and stays up until
                    // buffering reaches 100 percent, the close button is tapped or a delete is
                    // confirmed.
                    if (!isRemoving()) {
                        progDailog4.show();
                    }
                    ImageButton btn = (ImageButton) dialog.findViewById(R.id.closeBtn);
                    // Closing dismisses the buffering dialog as well, since it may still be
                    // showing if buffering has not finished.
                    btn.setOnClickListener(v -> {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (progDailog4 != null && progDailog4.isShowing()) {
                            progDailog4.dismiss();
                        }
                    });
                    TextView text = (TextView) dialog.findViewById(R.id.ImageTitle);
                    text.setTypeface(iransans);
                    text.setText(itemTitle);
                    ImageButton deleteBtn = (ImageButton) dialog.findViewById(R.id.deleteBtn);
                    deleteBtn.setOnClickListener(view1 -> {
                        final Dialog dialog1 = new Dialog(getActivity());
                        dialog1.setCanceledOnTouchOutside(false);
                        dialog1.setCancelable(false);
                        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog1.setContentView(R.layout.custom_dialog_question);
                        TextView contentTXT = (TextView) dialog1.findViewById(R.id.txt_content);
                        TextView titleTXT = (TextView) dialog1.findViewById(R.id.txt_title);
                        contentTXT.setTypeface(iransansfa, Typeface.BOLD);
                        titleTXT.setTypeface(iransans);
                        contentTXT.setText("آیا از حذف فایل مورد نظر مطمئن هستید؟");
                        titleTXT.setText("حذف فایل");
                        ImageButton closeBtn = (ImageButton) dialog1.findViewById(R.id.btn_close);
                        closeBtn.setOnClickListener(v -> {
                            if (dialog1 != null && dialog1.isShowing()) {
                                dialog1.dismiss();
                            }
                        });
                        Button cancelBtn = (Button) dialog1.findViewById(R.id.cancelBtn);
                        cancelBtn.setTypeface(iransans);
                        cancelBtn.setOnClickListener(v -> {
                            if (dialog1 != null && dialog1.isShowing()) {
                                dialog1.dismiss();
                            }
                        });
                        Button AcceptBtn = (Button) dialog1.findViewById(R.id.acceptBtn);
                        AcceptBtn.setTypeface(iransans);
                        AcceptBtn.setOnClickListener(v -> {
                            // Same delete flow as for images, with the buffering dialog dismissed
                            // too.
                            new DeleteFile(GalleryInfo.get(position).get("ID")).execute();
                            if (dialog1 != null && dialog1.isShowing()) {
                                dialog1.dismiss();
                            }
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (progDailog4 != null && progDailog4.isShowing()) {
                                progDailog4.dismiss();
                            }
                        });
                        if (!isRemoving()) {
                            dialog1.show();
                        }
                    });
                    TouchImageView imgView = (TouchImageView) dialog.findViewById(R.id.img_gallery);
                    imgView.setVisibility(View.GONE);
                    final VideoView video_gallery = (VideoView) dialog.findViewById(R.id.video_gallery);
                    video_gallery.setVisibility(View.VISIBLE);
                    // The player streams from the server address; start is called right after,
                    // before the dialog is shown.
                    video_gallery.setVideoURI(uri);
                    final MediaController mc = new MediaController(getActivity());
                    mc.setAnchorView(video_gallery);
                    video_gallery.setMediaController(mc);
                    video_gallery.start();
                    // The buffering listener is attached once the player is prepared; only a
                    // report of 100 percent dismisses the buffering dialog, and lower values leave
                    // it showing.
                    video_gallery.setOnPreparedListener(mp -> mp.setOnBufferingUpdateListener((mp1, percent) -> {
                        if (percent == 100) {
                            if (progDailog4 != null && progDailog4.isShowing()) {
                                progDailog4.dismiss();
                            }
                        }
                    }));
                    if (!isRemoving()) {
                        dialog.show();
                    }
                });
                return gridView;
            }
        }
    }
}
