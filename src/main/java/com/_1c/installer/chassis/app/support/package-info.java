/**
 * Treats every parameter in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com._1c.installer.chassis.app.support;

import javax.annotation.ParametersAreNonnullByDefault;
