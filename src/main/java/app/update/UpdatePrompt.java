/*
 * Drives the update UI on a MainActivity. showUpdatePrompt shows a non-cancelable dialog when
 * UpdateChecker reports a required update, and otherwise a bottom banner when the cached release
 * grades as OPTIONAL. The required path removes the banner and the other path dismisses the
 * dialog, so the two are never shown together. checkForUpdates claims ApkInstaller.installing and
 * queues preparation on ApkInstaller.executor, so a second request while the flag is set only
 * reports status. The view work must run on the main thread.
 */
package app.update;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvatec.app.MainActivity;

import androidx.core.view.ViewCompat;
import app.hatip.core.PermissionChecks;
import app.util.ValueCallbacks;

import kotlin.jvm.functions.Function0;

public final class UpdatePrompt {
    public final Handler handler;
    public final DismissAction dismissRunnable;
    /**
     * Holds the required-update dialog built here, or null once the update is no longer required.
     */
    public AlertDialog dialog;
    /**
     * The banner currently added to the content view, or null; it also keeps a second banner from
     * being added.
     */
    public LinearLayout bannerLayout;
    /**
     * While this equals the release's current version code, no banner is built for that release.
     */
    public Integer shownVersion;
    public final MainActivity activity;
    public final UpdateDialogAction retryAction;

    public static final int PRIMARY_COLOR = Color.parseColor("#1f5fd1");
    public static final int PRIMARY_DARK_COLOR = Color.parseColor("#194fb0");
    public static final int LIGHT_COLOR = Color.parseColor("#eaf1fd");
    public static final int DARK_TEXT_COLOR = Color.parseColor("#16243b");

    public UpdatePrompt(MainActivity activity) {
        this.activity = activity;
        handler = new Handler(Looper.getMainLooper());
        dismissRunnable = new DismissAction(18, this);
        retryAction = new UpdateDialogAction(this, 0);
    }

    /**
     * Sizes are in dp scaled by density: at density 2.0 the corner radius is 24 px, the stroke 3
     * px and the minimum height 104 px. Primary buttons are filled blue with white text; others
     * are white with a blue outline and blue text.
     */
    public final Button createButton(String label, boolean primary, Function0 onClick) {
        MainActivity context = activity;
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(12 * density);
        background.setColor(primary ? PRIMARY_COLOR : 0xFFFFFFFF);
        if (!primary) {
            background.setStroke((int) (1.5f * density), PRIMARY_COLOR);
        }

        Button button = new Button(context);
        button.setText(label);
        button.setAllCaps(false);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the size follows the user's font scale.
        button.setTextSize(2, 16.0f);
        button.setTypeface(button.getTypeface(), android.graphics.Typeface.BOLD);
        button.setTextColor(primary ? 0xFFFFFFFF : PRIMARY_COLOR);
        // The ripple colour draws over the rounded background; with a null mask it is clipped to
        // that background's shape.
        button.setBackground(new android.graphics.drawable.RippleDrawable(
                android.content.res.ColorStateList.valueOf(primary ? PRIMARY_DARK_COLOR : LIGHT_COLOR),
                background, null));
        button.setStateListAnimator(null);
        int buttonHeight = (int) (52 * density);
        button.setMinHeight(buttonHeight);
        // TextView and View each keep their own minimum height, so both are set.
        button.setMinimumHeight(buttonHeight);
        button.setOnClickListener(new ButtonClickListener(onClick, 1));
        return button;
    }

    public final void checkForUpdates() {
        Context context = activity;
        UpdateChecker.fetchCachedRelease(context);
        ValueCallbacks reportStatus = new ValueCallbacks(9, this);
        // Only one update may be prepared at a time
        if (!ApkInstaller.installing.compareAndSet(false, true)) {
            reportStatus.h("Güncelleme hazırlanıyor…");
            return;
        }
        // The task also gets the application context, which outlives the activity.
        Context applicationContext = context.getApplicationContext();
        reportStatus.h("Güncelleme bilgisi denetleniyor…");
        ApkInstaller.executor.execute(new PrepareUpdateTask(reportStatus, applicationContext, context, 10));
    }

    public final void showUpdatePrompt() {
        MainActivity context = activity;
        // A finishing or destroyed activity cannot host a dialog or new views.
        if (context.isFinishing() || context.isDestroyed()) {
            return;
        }

        AppRelease release = UpdateChecker.fetchCachedRelease(context);
        
        // A required update takes priority: the banner is removed first so only the blocking
        // dialog remains.
        if (UpdateChecker.isUpdateRequired(context)) {
            // Remove banner
            View banner = bannerLayout;
            if (banner != null) {
                ViewParent parent = banner.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(banner);
                }
            }
            bannerLayout = null;

            // A dialog that is showing is left as it is; a missing or dismissed one is rebuilt.
            if (dialog == null || !dialog.isShowing()) {
                StringBuilder message = new StringBuilder();
                message.append("Bu sürüm artık kullanılamıyor. Devam etmek için Lumo'yu güncelleyin. Oturumunuz kapatıldı.");
                
                // Only an explicit FALSE adds the permission note; TRUE or null adds nothing.
                Boolean permState = PermissionChecks.checkPermissionState(context, "install");
                if (Boolean.FALSE.equals(permState)) {
                    message.append("\n\nGüncelleme izni kapalı. Güncellerken bu izin bir kez daha sorulur.");
                }

                AlertDialog dialogInstance = new AlertDialog.Builder(context)
                        .setTitle("Güncelleme gerekli")
                        .setMessage(message.toString())
                        .setPositiveButton("Güncelle", null)
                        .setNeutralButton("Yeniden denetle", null)
                        .setCancelable(false)
                        .create();

                // Together with setCancelable(false), neither the back action nor an outside tap
                // can close the dialog.
                dialogInstance.setCanceledOnTouchOutside(false);
                dialogInstance.show();

                // getButton returns the buttons only after show(). Listeners set directly on them
                // replace the builder's handling, so a click does not dismiss the dialog.
                dialogInstance.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DialogButtonListener(this, 0));
                dialogInstance.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new DialogButtonListener(this, 1));

                dialog = dialogInstance;
            }
        } else {
            // Remove dialog
            if (dialog != null) {
                dialog.dismiss();
            }
            // Cleared even if the dialog was closed elsewhere, so a later required state builds a
            // fresh one.
            dialog = null;

            // Only OPTIONAL shows a banner; for a null release or any other level, an existing
            // banner stays in place. After its null check, shownVersion is unboxed for the
            // comparison, so 24 against current 25 allows a banner.
            if (release != null && release.version.getUpdateLevel() == UpdateLevel.OPTIONAL) {
                // Check shown version
                if (shownVersion == null || shownVersion != release.version.current) {
                    // An existing banner is reused, so its title keeps the release name it was
                    // built with.
                    if (bannerLayout == null) {
                        float density = context.getResources().getDisplayMetrics().density;
                        int padding = (int) (16 * density);

                        LinearLayout layout = new LinearLayout(context);
                        layout.setOrientation(LinearLayout.VERTICAL);

                        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
                        bg.setColor(0xFFFFFFFF);
                        // Radii go top-left, top-right, bottom-right, bottom-left as x/y pairs, so
                        // only the top corners are rounded.
                        bg.setCornerRadii(new float[]{
                                16 * density, 16 * density, 16 * density, 16 * density,
                                0, 0, 0, 0
                        });
                        layout.setBackground(bg);
                        layout.setElevation(16 * density);
                        // The banner is clickable so taps on its background are consumed instead
                        // of reaching the views beneath.
                        layout.setClickable(true);
                        ViewCompat.setAccessibilityPaneTitle(layout, "Güncelleme var");
                        layout.setPadding(padding, padding, padding, padding);

                        TextView title = new TextView(context);
                        title.setText("Güncelleme var: " + release.name);
                        title.setTextColor(DARK_TEXT_COLOR);
                        title.setTextSize(2, 17.0f);
                        title.setTypeface(title.getTypeface(), android.graphics.Typeface.BOLD);
                        layout.addView(title);

                        Boolean permState = PermissionChecks.checkPermissionState(context, "install");
                        if (Boolean.FALSE.equals(permState)) {
                            TextView permissionText = new TextView(context);
                            permissionText.setText("Güncelleme izni kapalı. Güncellerken bu izin bir kez daha sorulur.");
                            permissionText.setTextColor(DARK_TEXT_COLOR);
                            permissionText.setTextSize(2, 14.0f);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.topMargin = (int) (6 * density);
                            layout.addView(permissionText, lp);
                        }

                        // Update button
                        Button updateButton = createButton("Güncelle", true, new UpdateDialogAction(this, 1));
                        // The update button above passes kind 1, which starts preparation through
                        // checkForUpdates.
                        LinearLayout.LayoutParams updateParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        updateParams.topMargin = (int) (12 * density);
                        layout.addView(updateButton, updateParams);

                        // Later button
                        Button laterButton = createButton("Daha sonra", false, new LaterAction(6, this, release));
                        LinearLayout.LayoutParams laterParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        laterParams.topMargin = (int) (8 * density);
                        layout.addView(laterButton, laterParams);

                        // Insets
                        ViewCompat.setOnApplyWindowInsetsListener(layout, new BannerInsetsListener(24));

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                                Gravity.BOTTOM);
                        // The activity content is a FrameLayout, so Gravity.BOTTOM pins the banner
                        // over the bottom edge of the existing content.
                        context.addContentView(layout, layoutParams);
                        ViewCompat.requestApplyInsets(layout);

                        // Stored so a required update can remove the banner and later calls reuse
                        // it.
                        bannerLayout = layout;
                    }
                }
            }
        }
    }

}
