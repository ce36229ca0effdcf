/*
 * Supplies an item creator for an int style code, falling back to a default as
 * DefaultViewCreatorFactory does.
 */
package com.tormelin.zone.adapter;

import com.tormelin.zone.adapter.creator.ItemCreatorContract;

public interface ViewCreatorFactory {
	ItemCreatorContract createCreator(int hashCode);
}
