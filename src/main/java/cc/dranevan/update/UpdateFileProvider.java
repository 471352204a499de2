/*
 * Inherits all behaviour from the support library FileProvider and adds nothing.
 */
package cc.dranevan.update;

import android.support.v4.content.FileProvider;

public class UpdateFileProvider extends FileProvider {
}
