/**
 * Declares that parameters throughout this package are non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.cs.inner.okio;

import javax.annotation.ParametersAreNonnullByDefault;
