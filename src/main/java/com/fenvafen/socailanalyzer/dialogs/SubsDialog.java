/*
 * Shows a subscription offer dialog over a SubsActivity. The window background is a blurred
 * snapshot of the host's content view, three buttons show per-day prices derived from stored
 * weekly, monthly and quarterly prices, and a "best offer" image scales in after one second. Each
 * subscription button logs an Answers content-view event with the user's id, username and country,
 * then hands a product id to the host's onSubscribeButtonClicked. onCreateView and the three
 * subscription handlers cast getActivity() to SubsActivity, so the dialog can only be hosted
 * there.
 */
package com.fenvafen.socailanalyzer.dialogs;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.fenvafen.admires.R;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.blur.BlurBuilder;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.socailanalyzer.subscription.SubsActivity;

import java.util.Locale;

public class SubsDialog extends DialogFragment {



    @BindView(R.id.bestOffer)
    ImageView bestOffer;
    @BindView(R.id.imgClose)
    ImageView imgClose;
    @BindView(R.id.imageBG)
    ImageView imageBG;
    @BindView(R.id.button1_2)
    Button button1_2;
    @BindView(R.id.button2_2)
    Button button2_2;
    @BindView(R.id.button2_3)
    Button button2_3;

    private View contentView;
    private UserInfo userInfo;
    private Locale locale;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_subs, container, false);

        ButterKnife.bind(this, v);

        // A translucent colour is the first background, and makeBlurBackground replaces it with
        // the blurred bitmap, either at once or after the next layout.
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.transperent3)));

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // userInfo and locale are captured here because every subscription handler reads them for
        // its analytics attributes.
        userInfo = Constants.takeUserInfo(getActivity());

        // The cast throws ClassCastException unless the host is a SubsActivity. The view it
        // returns is the one that gets blurred.
        contentView = ((SubsActivity) getActivity()).getContentView();

        locale = getResources().getConfiguration().locale;


        makeBlurBackground();

        TinyDB tinyDB = new TinyDB(getActivity());
        // Each read passes a fallback price, which is used when the key is not stored.
        Double priceWeekly = tinyDB.getDouble("priceWeekly",1.99);
        Double priceMonthly = tinyDB.getDouble("priceMonthly", 2.99);
        Double priceQuarterly = tinyDB.getDouble("priceQuarterly", 4.99);
        String currencySymbol = tinyDB.getString("currencySymbol");

        // intValue truncates toward zero, so any stored price below 1.0 counts as missing, not
        // just 0. For example, 0.99 gives 0, which is replaced by 1.99.
        if (priceWeekly.intValue() == 0)
            priceWeekly = 1.99;
        if (priceMonthly.intValue() == 0)
            priceMonthly = 2.99;
        if (priceQuarterly.intValue() == 0)
            priceQuarterly = 4.99;

        // The days per plan are fixed at 7, 30 and 90. With the defaults, 1.99/7 ≈ 0.284, 2.99/30
        // ≈ 0.0997 and 4.99/90 ≈ 0.0554, which format below as 0.28, 0.10 and 0.06.
        Double dailyPriceWeekly = priceWeekly / 7;
        Double dailyPriceMonthly = priceMonthly / 30;
        Double dailyPriceQuarterly = priceQuarterly / 90;

        String day = getResources().getString(R.string.day);

        // String.format without a Locale uses the device default, so the decimal separator may be
        // a comma. The stored currency symbol is prefixed and the localized "day" string appended.
        button1_2.setText(currencySymbol + String.format("%.2f", dailyPriceWeekly) + day);

        button2_2.setText(currencySymbol + String.format("%.2f", dailyPriceMonthly) + day);

        button2_3.setText(currencySymbol + String.format("%.2f", dailyPriceQuarterly) + day);

        //animate best offer
        final Animation animScale = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale);

        // bestOffer is made visible only when the scale animation begins, so it shows up together
        // with the animation rather than before it.
        animScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bestOffer.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        // The Handler is bound to the thread running onCreateView, which is the main thread, so
        // the delayed start runs on the UI thread one second later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                bestOffer.startAnimation(animScale);
            }
        }, 1000);

        return v;
    }

    /**
     * Blurs the host content into the window background. A zero width means the view has not been
     * laid out yet, so the blur waits for the next global layout, once.
     */
    private void makeBlurBackground() {


        if (contentView.getWidth() > 0){
            Bitmap image = BlurBuilder.blur(contentView);
            getDialog().getWindow().setBackgroundDrawable(
                    new BitmapDrawable(getActivity().getResources(), image));

        } else {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // One blur is enough, and the dialog may be gone by a later layout.
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Bitmap image = BlurBuilder.blur(contentView);
                    getDialog().getWindow().setBackgroundDrawable(
                            new BitmapDrawable(getActivity().getResources(), image));

                }
            });
        }
    }

    /**
     * dismiss closes the dialog. The subscription buttons leave it open and only hand the product
     * id to the host.
     */
    @OnClick(R.id.imgClose)
    public void imgCloseClick() {

        dismiss();
    }


    /**
     * Logs the event as "Subs Button 7" with id 301 and requests the one-week product. The next
     * two handlers follow the same pattern with 30/302 for one month and 90/303 for three months.
     */
    @OnClick(R.id.btnSubs1)
    public void relButton1Click() {

        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Button Clicked")
                .putContentType("Subs Button 7").putContentId("301").putCustomAttribute("User ID",userInfo.getUserId())
                        .putCustomAttribute("Username",userInfo.getUserName())
                        .putCustomAttribute("Country",locale.getCountry()));

        ((SubsActivity) getActivity()).onSubscribeButtonClicked("com.fenvafen.secretadmirers.oneweek");

    }

    @OnClick(R.id.btnSubs2)
    public void relButton2Click() {

        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Button Clicked")
                .putContentType("Subs Button 30").putContentId("302").putCustomAttribute("User ID",userInfo.getUserId())
                .putCustomAttribute("Username",userInfo.getUserName())
                .putCustomAttribute("Country",locale.getCountry()));

        ((SubsActivity) getActivity()).onSubscribeButtonClicked("com.fenvafen.secretadmirers.onemonth");

    }

    @OnClick(R.id.btnSubs3)
    public void relButton3Click() {

        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Button Clicked")
                .putContentType("Subs Button 90").putContentId("303").putCustomAttribute("User ID",userInfo.getUserId())
                .putCustomAttribute("Username",userInfo.getUserName())
                .putCustomAttribute("Country",locale.getCountry()));

        ((SubsActivity) getActivity()).onSubscribeButtonClicked("com.fenvafen.secretadmirers.threemonths");

    }


}
