/*
 * An empty class that the annotation marks to be kept by code shrinking.
 */
package variants;

import androidx.annotation.Keep;

@Keep
public class Size {
}
