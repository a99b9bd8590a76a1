package net.simonvt.menudrawer.a;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ActionBarHelper
{
  private Activity activity;
  private boolean usesCompat;
  private Object indicatorInfo;

  public ActionBarHelper(Activity activity)
  {
    this.activity = activity;
    try {
      // getMethod sees only public methods, so only a public getSupportActionBar selects the
      // support path.
      activity.getClass().getMethod("getSupportActionBar", new Class[0]);
      usesCompat = true;
    } catch (NoSuchMethodException e) {
      usesCompat = false;
    }
    indicatorInfo = getIndicatorInfo();
  }

  /**
   * Returns null when the holder found no indicator view.
   */
  private static Drawable getCompatUpIndicator(Object delegate)
  {
    CompatIndicatorInfo holder = (CompatIndicatorInfo)delegate;
    return holder.upIndicatorView != null ? holder.upIndicatorView.getDrawable() : null;
  }

  private Object getIndicatorInfo()
  {
    // The support action bar is only used below API 14
    if ((usesCompat) && (Build.VERSION.SDK_INT < 14)) {
      return createCompatInfo(activity);
    }

    return Build.VERSION.SDK_INT >= 11 ? NativeActionBar.getIndicatorInfo(activity) : null;
  }

  private static Object createCompatInfo(Activity activity) {
    return new CompatIndicatorInfo(activity);
  }

  private static void setCompatDisplayHomeAsUp(Object delegate, boolean displayHomeAsUp)
  {
    CompatIndicatorInfo holder = (CompatIndicatorInfo)delegate;
    // A null method means the lookup failed, so the call is skipped; errors thrown by the invoked
    // setter are swallowed.
    if (holder.setDisplayHomeAsUpEnabled != null)
      try {
        holder.setDisplayHomeAsUpEnabled.invoke(holder.actionBar, new Object[] { Boolean.valueOf(displayHomeAsUp) });
      } catch (Throwable t) {
      }
  }

  public final Drawable getThemeUpIndicator()
  {
    // Same version and support test as getIndicatorInfo(), so the field is always read through the delegate type
    // that getIndicatorInfo() created.
    if ((usesCompat) && (Build.VERSION.SDK_INT < 14)) {
      return getCompatUpIndicator(indicatorInfo);
    }
    return Build.VERSION.SDK_INT >= 11 ? NativeActionBar.getThemeUpIndicator(activity) : null;
  }

  public final void setDisplayShowHomeAsUpEnabled(boolean displayHomeAsUp) {
    if ((usesCompat) && (Build.VERSION.SDK_INT < 14)) {
      setCompatDisplayHomeAsUp(indicatorInfo, displayHomeAsUp);
    } else if (Build.VERSION.SDK_INT >= 11)
      NativeActionBar.setDisplayHomeAsUpEnabled(activity, displayHomeAsUp);
  }
}
