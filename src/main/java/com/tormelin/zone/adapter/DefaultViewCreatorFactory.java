/*
 * Maps a style code to a new item creator. It scans the first 72 entries of CreatorRegistry's
 * parallel STYLE_CODES and CREATOR_CLASSES arrays and instantiates the matching class by
 * reflection. If instantiation fails, the scan continues, and with no successful match it returns
 * an EmptyCreator.
 */
package com.tormelin.zone.adapter;

import com.tormelin.zone.adapter.creator.EmptyCreator;
import com.tormelin.zone.adapter.creator.ItemCreatorContract;

public class DefaultViewCreatorFactory implements ViewCreatorFactory {
	
	@Override
	public ItemCreatorContract createCreator(int hashCode) {
		for (int i = 0; i < 72; i++) {
			if (CreatorRegistry.STYLE_CODES[i] == hashCode) {
				try {
					return (ItemCreatorContract) CreatorRegistry.CREATOR_CLASSES[i].newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		
		return new EmptyCreator();
	}

}
