package app.compress;

import android.content.DialogInterface;

/**
 * Defines listener for Compression Dialog.
 */
public interface CompressDismissListener extends DialogInterface.OnDismissListener  {

}
