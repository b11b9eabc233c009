/**
 * Parameters, return values and fields in this package default to non-null.
 */
@EverythingIsNonNull
package com.cs.inner.okhttp3.logging;

import com.cs.inner.okhttp3.internal.annotations.EverythingIsNonNull;
