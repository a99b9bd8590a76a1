package net.simonvt.menudrawer.a;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class a_2
{
  private Activity a;
  private boolean c_3;
  private Object b;

  public a_2(Activity activity)
  {
    this.a = activity;
    try {
      // getMethod sees only public methods, so only a public getSupportActionBar selects the
      // support path.
      activity.getClass().getMethod("getSupportActionBar", new Class[0]);
      c_3 = true;
    } catch (NoSuchMethodException e) {
      c_3 = false;
    }
    b = b();
  }

  /**
   * Returns null when the holder found no indicator view.
   */
  private static Drawable a(Object delegate)
  {
    b holder = (b)delegate;
    return holder.a != null ? holder.a.getDrawable() : null;
  }

  private Object b()
  {
    // The support action bar is only used below API 14
    if ((c_3) && (Build.VERSION.SDK_INT < 14)) {
      return a(a);
    }

    return Build.VERSION.SDK_INT >= 11 ? c.b(a) : null;
  }

  private static Object a(Activity activity) {
    return new b(activity);
  }

  private static void a(Object delegate, boolean displayHomeAsUp)
  {
    b holder = (b)delegate;
    // A null method means the lookup failed, so the call is skipped; errors thrown by the invoked
    // setter are swallowed.
    if (holder.c != null)
      try {
        holder.c.invoke(holder.b, new Object[] { Boolean.valueOf(displayHomeAsUp) });
      } catch (Throwable t) {
      }
  }

  public final Drawable a()
  {
    // Same version and support test as b(), so the field is always read through the delegate type
    // that b() created.
    if ((c_3) && (Build.VERSION.SDK_INT < 14)) {
      return a(b);
    }
    return Build.VERSION.SDK_INT >= 11 ? c.a(a) : null;
  }

  public final void a(boolean displayHomeAsUp) {
    if ((c_3) && (Build.VERSION.SDK_INT < 14)) {
      a(b, displayHomeAsUp);
    } else if (Build.VERSION.SDK_INT >= 11)
      c.a(a, displayHomeAsUp);
  }
}
