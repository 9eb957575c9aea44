/*
 * Declares no methods; AdLayoutManager's constructor takes an instance as its host argument.
 */
package com.app.hero.model.ad;

public interface AdHost {
}
