/*
 * Shows a full-screen detail page for one app described by Intent extras, with icon, name, size
 * and version on top, a screenshot gallery in the middle and a single download row at the bottom.
 * onCreate copies the extras into a PushResult that every builder method reads, so init may only
 * run after that copy, and the layout is set only when an Intent was present. The three sections
 * are siblings in a BGRelativeLayout linked by view ids: the gallery area sits below the top block
 * (10001) and above the bottom bar (10090). Tapping the bottom row records a stat event and,
 * depending on Util.getNetworkMode, starts a Downloader at once or opens DialogActivity with the
 * name and path, then closes this page.
 */
package com.syvinex.softsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talvodex.down.Downloader;
import com.talvodex.notify.entity.PushResult;
import com.syvinex.softsdk.Util;
import com.syvinex.softsdk.bitmapctr.BitmapManager;
import com.syvinex.softsdk.common.AsyncImageLoader;

import java.util.ArrayList;

public class DetailActivity extends Activity {
    /**
     * Root built by init and handed to setContentView; it is never created when pushResult stays
     * null.
     */
    private BGRelativeLayout parent;
    /**
     * Filled from the Intent in onCreate. It stays null when there is no Intent, and then no UI is
     * built.
     */
    private PushResult pushResult;
    /**
     * Created with the default icon asset before init runs, because getTopView calls loadBitmap on
     * it for the remote icon.
     */
    private BitmapManager bitmapManager;
    /**
     * App name from the "Name" extra, used as the stats label, as the download label and as the
     * "name" extra for DialogActivity.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is called further down in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bitmapManager = new BitmapManager(Util.getImageFromAssetsFile(this, "fgsdk_default.png"));
        Intent intent = getIntent();
        if (intent != null) {
            pushResult = new PushResult();
            this.name = intent.getStringExtra("Name");
            // Records stats event "7" with the app name as its label and a count of 1.
            StatService.onEvent(DetailActivity.this,"7",name,1);
            pushResult.setApk_path(intent.getStringExtra("Apk_path"));
            // The serialized list is cast without element types; GalleryAdapter later reads its
            // entries as String URLs.
            pushResult.setImg_list((ArrayList) intent.getSerializableExtra("Img_list"));
            pushResult.setName(intent.getStringExtra("Name"));
            pushResult.setSize(intent.getStringExtra("Size"));
            pushResult.setVersion_name(intent.getStringExtra("Version_name"));
            pushResult.setIcon(intent.getStringExtra("Icon"));
            pushResult.setApk_package_name(intent.getStringExtra("apk_package_name"));
        }
        // init and every builder method dereference pushResult, so the UI is built only after it
        // has been filled.
        if (pushResult != null) {
            init();
            setContentView(parent);
        }
    }

    @Override
    protected void onResume() {
        // Paired with StatService.onPause below, so the stats library sees when this page is shown
        // and hidden.
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    /**
     * Converts a value in the given TypedValue unit to pixels using the context's display metrics;
     * for example, COMPLEX_UNIT_DIP with 10 gives 20 pixels at density 2.0.
     */
    public float getRawSize(int unit, float value, Context context) {
        Resources res = context.getResources();
        return TypedValue.applyDimension(unit, value, res.getDisplayMetrics());
    }

    /**
     * Builds the root, sets its insets, then adds the top block, the gallery area and the bottom
     * bar.
     */
    private void init() {
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        parent = new BGRelativeLayout(this);
        parent.setLayoutParams(parentParams);
        // Lower Util.getDisplay values get larger insets (30/30/34/30 dp against 19/20/23/20 dp),
        // and the right inset is the largest in both cases.
        if (Util.getDisplay(this) < 480) {
            parent.setPadding(Util.DipToPixels(this, 30), Util.DipToPixels(this, 30), Util.DipToPixels(this, 34), Util.DipToPixels(this, 30));
        } else {
            parent.setPadding(Util.DipToPixels(this, 19), Util.DipToPixels(this, 20), Util.DipToPixels(this, 23), Util.DipToPixels(this, 20));
        }
        // This clears only the view background. BGRelativeLayout paints its nine-patch in onDraw,
        // which runs after the background, so the nine-patch still shows.
        parent.setBackgroundColor(Color.TRANSPARENT);
        // The order of adding does not place the sections. The gallery's BELOW and ABOVE rules
        // point at ids 10001 and 10090, which the top and bottom builders assign.
        parent.addView(getTopView(this));
        parent.addView(getGallery(this, 10001));
        parent.addView(getBelowView(this));
    }

    /**
     * Builds the header: a 60dp icon on the left with 10dp margins, the name to its right, size
     * and version side by side under the name, and a divider line under the icon.
     */
    private RelativeLayout getTopView(Context context) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        ImageView icon = new ImageView(context);
        TextView name = new TextView(context);
        TextView size = new TextView(context);
        TextView version = new TextView(context);
        LineImageView line = new LineImageView(context);
        relativeLayout.setId(10001);
        icon.setId(10002);
        name.setId(10003);
        size.setId(10004);
        // After this line size carries id 10005, and version's RIGHT_OF rule picks that id up
        // through size.getId().
        size.setId(10005);
        line.setId(10006);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(Util.DipToPixels(this, 60), Util.DipToPixels(this, 60));
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams versionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconParams.setMargins(Util.DipToPixels(this, 10), Util.DipToPixels(this, 10), Util.DipToPixels(this, 10), Util.DipToPixels(this, 10));
        // The ids must already be set when these rules are added, because getId is read here; an
        // id set later would not reach the rule.
        nameParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
        nameParams.setMargins(0, Util.DipToPixels(this, 15), 0, Util.DipToPixels(this, 0));
        sizeParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
        sizeParams.addRule(RelativeLayout.BELOW, name.getId());
        versionParams.addRule(RelativeLayout.RIGHT_OF, size.getId());
        versionParams.addRule(RelativeLayout.BELOW, name.getId());
        sizeParams.setMargins(Util.DipToPixels(this, 5), Util.DipToPixels(this, 10), 0, 0);
        versionParams.setMargins(Util.DipToPixels(this, 5), Util.DipToPixels(this, 10), 0, 0);
        // The divider hangs under the icon, which takes 60dp plus 10dp margins above and below.
        lineParams.addRule(RelativeLayout.BELOW, icon.getId());
        icon.setImageBitmap(Util.getImageFromAssetsFile(this, "fgsdk_default.png"));
        name.setText(pushResult.getName());
        name.setTextColor(Color.WHITE);
        name.setTextSize(20);
        name.setSingleLine(true);
        // MB is appended directly to the Size extra, so a value of 12.5 shows as 大小：12.5MB.
        size.setText("大小：" + pushResult.getSize() + "MB");
        size.setTextSize(12);
        size.setTextColor(Color.WHITE);
        size.setSingleLine(true);
        version.setText("版本：" + pushResult.getVersion_name());
        version.setTextSize(12);
        version.setTextColor(Color.WHITE);
        version.setSingleLine(true);
        line.setImageBitmap(Util.getImageFromAssetsFile(context, "fgsdk_hline.9.png"));
        line.setLayoutParams(lineParams);
        icon.setLayoutParams(iconParams);
        name.setLayoutParams(nameParams);
        size.setLayoutParams(sizeParams);
        version.setLayoutParams(versionParams);
        relativeLayout.setLayoutParams(relativeParams);
        // The default asset set above shows first, and BitmapManager is then asked to load the
        // Icon URL into the same view.
        bitmapManager.loadBitmap(pushResult.getIcon(), icon);
        // The order of adding only sets drawing order; positions come from the rules above.
        relativeLayout.addView(version);
        relativeLayout.addView(size);
        relativeLayout.addView(name);
        relativeLayout.addView(icon);
        relativeLayout.addView(line);
        return relativeLayout;
    }

    /**
     * Wraps a Gallery in a RelativeLayout that fills the space between the view with the given id
     * and the bottom bar (10090), with the Gallery centred inside it.
     */
    private RelativeLayout getGallery(Context context, int id) {
        RelativeLayout linearLayout = new RelativeLayout(context);
        Gallery adGallery = new Gallery(context) {
            // A finger moving right (end x greater than start x) counts as scrolling left, toward
            // earlier items; a null event counts as a right scroll.
            private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
                return e1 != null && e2 != null && e2.getX() > e1.getX();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int kEvent;
                if (isScrollingLeft(e1, e2)) {
                    kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
                } else {
                    kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
                }
                // Each fling becomes a single D-pad arrow step, so the gallery moves one
                // screenshot at a time. super.onFling is never called, so the built-in coasting
                // fling does not run.
                onKeyDown(kEvent, null);
                return true;
            }
        };
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        RelativeLayout.LayoutParams galleryParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearParams.addRule(RelativeLayout.BELOW, id);
        // 10090 is the id getBelowView gives the bottom bar. RelativeLayout resolves it among this
        // wrapper's siblings in parent.
        linearParams.addRule(RelativeLayout.ABOVE, 10090);
        galleryParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setLayoutParams(linearParams);
        adGallery.setLayoutParams(galleryParams);
        linearLayout.setId(10007);
        adGallery.setSpacing(Util.DipToPixels(this, 5));
        // The adapter keeps the Img_list reference, and getView indexes into it by position.
        GalleryAdapter galleryAdapter = new GalleryAdapter(context, pushResult.getImg_list());
        adGallery.setAdapter(galleryAdapter);
        // 只有一张截图时没有第二张可选
        if (pushResult.getImg_list().size() > 1) {
            adGallery.setSelection(1);
        }
        linearLayout.addView(adGallery);
        return linearLayout;
    }

    /**
     * Builds the bottom bar: a vertical column with a 1px divider on top and, below it, a centred
     * row that holds only the confirm button; the whole row is the tap target.
     */
    private LinearLayout getBelowView(Context context) {
        LinearLayout parentLayout = new LinearLayout(context);
        final LinearLayout linearLayout = new LinearLayout(context);
        Button confirm = new Button(context);
        Button cancel = new Button(context);
        VerticalLine imageView = new VerticalLine(context);
        LineImageView lineImageView = new LineImageView(context);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the bar to the bottom of the root, and the gallery's ABOVE rule stops the gallery
        // there.
        parentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.FILL_PARENT);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 1);
        lineImageView.setLayoutParams(lineParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        imageParams.setMargins(0, 0, 0, Util.DipToPixels(context, 2));
        imageView.setLayoutParams(imageParams);
        imageView.setImageBitmap(Util.getImageFromAssetsFile(context, "fgsdk_vline.9.png"));
        confirmParams.gravity = Gravity.CENTER;
        confirm.setText("立即体验");
        confirm.setGravity(Gravity.CENTER);
        confirm.setTextColor(Color.WHITE);
        confirm.setTextSize(18);
        confirm.setTypeface(Typeface.DEFAULT_BOLD);
        // The button is not clickable, so touches on it fall through to linearLayout, whose
        // listeners handle the highlight and the click.
        confirm.setClickable(false);
        confirm.setSelected(false);
        confirm.setBackgroundColor(Color.TRANSPARENT);
        // Puts the download icon to the left of the text, with a 10px gap.
        confirm.setCompoundDrawablesWithIntrinsicBounds(Util.getDrawableFromAssetsFile(context, "fgsdk_download.png"), null, null, null);
        confirm.setCompoundDrawablePadding(10);
        cancel.setTextSize(18);
        cancel.setBackgroundColor(Color.TRANSPARENT);
        cancel.setTextColor(Color.rgb(128, 128, 128));
        cancel.setClickable(false);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setLayoutParams(parentParams);
        // The press highlight is installed only when Util.getDisplay reports 480 or more; smaller
        // values get no visual feedback.
        if (Util.getDisplay(context) >= 480) {
            linearLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // On press the row gets the select nine-patch as its background, and on
                        // release it goes back to transparent.
                        linearLayout.setBackgroundDrawable(new BitmapDrawable(Util.getImageFromAssetsFile(context, "fgsdk_select.9.png")));
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        linearLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // Returning false leaves the event unconsumed, so the click listener below
                    // still fires.
                    return false;
                }
            });
        }
        linearLayout.setClickable(true);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records stats event "8" with the app name as its label.
                StatService.onEvent(DetailActivity.this,"8",name,1);
                // Mode 0 downloads at once, and mode 1 asks first through DialogActivity, passing
                // the "name" and "path" extras that activity reads. Any other value only closes
                // this page.
                if(Util.getNetworkMode(context) ==0){
                    Downloader downloader = new Downloader(DetailActivity.this);
                    downloader.download(pushResult.getApk_path(), "apk", name);
                }else if(Util.getNetworkMode(context) ==1){
                    Intent intent = new Intent();
                    intent.setClass(DetailActivity.this, DialogActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("path", pushResult.getApk_path());
                    startActivity(intent);
                }
                // Runs in every branch, so the detail page closes even after it starts
                // DialogActivity.
                finish();
            }
        });
        linearParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(linearParams);
        linearLayout.setGravity(Gravity.CENTER);
        confirm.setLayoutParams(confirmParams);
        cancel.setLayoutParams(cancelParams);
        linearLayout.addView(confirm);
        // Must stay equal to the id in getGallery's ABOVE rule, or the gallery area would no
        // longer stop at this bar.
        parentLayout.setId(10090);
        parentLayout.addView(lineImageView);
        parentLayout.addView(linearLayout);
        return parentLayout;
    }

    /**
     * Supplies one ImageView per screenshot URL. Each view is sized from the screen width, shows a
     * placeholder and is then handed to AsyncImageLoader.
     */
    class GalleryAdapter extends BaseAdapter {
        private ArrayList<String> imageUrl = new ArrayList<String>();
        private AsyncImageLoader imageLoader;
        private Context context;

        public GalleryAdapter(Context context, ArrayList<String> arrayList) {
            this.imageLoader = new AsyncImageLoader(context);
            this.context = context;
            this.imageUrl = arrayList;
        }

        /**
         * The context is cast to Activity, so it must be one; here it is always DetailActivity.
         */
        public float getDisplayMetricsWidth(Context con) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) con).getWindowManager().getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels;
        }

        public int getCount() {
            return imageUrl.size();
        }

        /**
         * Returns the position itself, not the URL.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = new ImageView(context);
                viewHolder.imageview = (ImageView) convertView;
                viewHolder.imageview.setAdjustViewBounds(true);
                // Worked sizes: with a 720-pixel screen width and getDisplay above 480, realwidth
                // = 480 and realheight = 864. With a width of 320 and getDisplay below 480, the
                // sizes are 160 by 266 after truncation.
                float width = getDisplayMetricsWidth(context);
                float realwidth = width * 0.66666667f;
                float realheight = realwidth * 1.5f;
                viewHolder.imageview.setScaleType(ImageView.ScaleType.FIT_XY);
                // These branches override the defaults computed just above; when getDisplay equals
                // 480 they repeat the same values.
                if(Util.getDisplay(context) <480){
                    realwidth = width * 0.5f;
                    realheight = realwidth * 1.66666666f;
                }else if(Util.getDisplay(context) ==480){
                    realwidth = width * 0.66666667f;
                    realheight = realwidth * 1.5f;
                }else if(Util.getDisplay(context) >480){
                    realwidth = width * 0.66666667f;
                    realheight = realwidth * 1.8f;
                }
                Gallery.LayoutParams params = new Gallery.LayoutParams((int) realwidth, (int) realheight);
                viewHolder.imageview.setLayoutParams(params);
                // Size and scale are set only when a view is created; a recycled view keeps its
                // size, which does not depend on position.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The placeholder is set on every bind, so a recycled view does not keep showing the
            // previous screenshot while the new one loads.
            viewHolder.imageview.setImageBitmap(Util.getImageFromAssetsFile(context, "detail_default.jpg"));
            if (imageUrl.size() != 0) {
                // The callback receives the view passed here and puts the bitmap it gets on it; a
                // non-null return value is applied at once below.
                Bitmap bitmap = imageLoader.loadDrawable(imageUrl.get(position), viewHolder.imageview, new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Bitmap imageDrawable, ImageView imageView, String imageUrl) {
                        imageView.setImageBitmap(imageDrawable);
                    }
                });
                if (bitmap != null) {
                    viewHolder.imageview.setImageBitmap(bitmap);
                }
            }
            return convertView;
        }

        /**
         * Holder stored as the view tag so a recycled view yields its ImageView without a cast of
         * the view itself.
         */
        class ViewHolder {
            ImageView imageview;
        }
    }


}
