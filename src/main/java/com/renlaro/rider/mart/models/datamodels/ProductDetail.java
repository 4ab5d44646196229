/*
 * An empty class with no fields or methods, preserved by @Keep.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

@Keep
public class ProductDetail {
}
