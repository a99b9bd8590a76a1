package uk.co.beltavex.androidlibrary.adapter;

import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;

final class ItemHolder
{
  /**
   * Row views and their field keys, both keyed by view resource id.
   */
  SparseArray<View> views = new SparseArray<View>();
  SparseArray<String> fieldKeys = new SparseArray<String>();
  ArrayList<Integer> selectedIds = new ArrayList<Integer>();
  ArrayList<Integer> unselectedIds = new ArrayList<Integer>();
  ArrayList<View> flaggedViews = new ArrayList<View>();
  View selectedView;
  boolean subKeysEnabled;
}
