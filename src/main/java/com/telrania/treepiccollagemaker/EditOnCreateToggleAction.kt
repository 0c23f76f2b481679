/*
 * Stateless shared callback taking a boolean, used by the edit screen.
 */
package com.telrania.treepiccollagemaker

object EditOnCreateToggleAction : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        // Intentionally does nothing.
    }
}
