/*
 * Mutable row position stored on clickable child views; it starts at -1 until set.
 */
package uk.co.beltavex.androidlibrary.adapter;

final class PositionTag
{
  int position = -1;
}
