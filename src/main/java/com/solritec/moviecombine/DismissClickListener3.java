package com.solritec.moviecombine;

import android.content.DialogInterface;

class DismissClickListener3 implements DialogInterface.OnClickListener
{
  final CombineActivity activity;
  DismissClickListener3(CombineActivity activity) { this.activity = activity; }
  /**
   * Any button just closes the dialog, whichever was pressed.
   */
  public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); } 
}
