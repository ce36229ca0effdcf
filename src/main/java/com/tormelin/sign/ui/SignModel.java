/*
 * Empty model type for the sign screen's MVP wiring; it declares no members of its own.
 */
package com.tormelin.sign.ui;

import com.tormelin.mvp.Model;

public interface SignModel extends Model {
}
