package com.solritec.moviecombine;

import android.content.DialogInterface;

class CancelListener2 implements DialogInterface.OnCancelListener
{
  final CombineActivity activity;
  CancelListener2(CombineActivity activity) { this.activity = activity; }
  /**
   * Takes no action; the dialog is closed as cancelled anyway.
   */
  public void onCancel(DialogInterface dialog) { } 
}
