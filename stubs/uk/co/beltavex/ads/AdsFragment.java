// Stand-in for the ad banner fragment (FRAGMENT_TYPE_ADS) the screens put in their l_ads slot
// when ads are on. No ad network is reached: it keeps the banner's place as an empty strip of
// banner height, tagged with the stored banner id (ADS_ADMOB_BANNER_ID).
package uk.co.beltavex.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import uk.co.beltavex.androidlibrary.bus.SecurePreferences;

public final class AdsFragment extends Fragment {

    public static AdsFragment newInstance(Bundle args) {
        AdsFragment fragment = new AdsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout banner = new FrameLayout(getActivity());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        banner.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        banner.setTag(SecurePreferences.getString("ADS_ADMOB_BANNER_ID"));
        return banner;
    }
}
