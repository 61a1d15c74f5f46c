// Stand-in for an outside annotations library that cannot be had here.
package com.e1c.annotations;

public @interface Nonnull
{
}
