/*
 * Declares no fields or methods; @Keep stops shrinking from removing it.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

@Keep
public class SpecificationChoice {
}
