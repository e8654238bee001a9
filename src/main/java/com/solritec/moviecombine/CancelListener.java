/*
 * Dialog cancel listener that holds the combine activity and takes no action when canceled.
 */
package com.solritec.moviecombine;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener
{
  final CombineActivity activity;
  CancelListener(CombineActivity activity) { this.activity = activity; }
  public void onCancel(DialogInterface dialog) { } 
}
