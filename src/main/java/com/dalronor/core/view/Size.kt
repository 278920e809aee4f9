/*
 * Maps a hardware type to an outline provider that is built from one of two vector path strings
 * and sized by the subclass's outline width and height. Subclasses supply all four values.
 */
package com.dalronor.core.view

import android.view.ViewOutlineProvider
import com.dalronor.smartspaces.sdk.model.IotUnit

private abstract class Size {

    abstract val outlineWidth: Float

    abstract val outlineHeight: Float

    abstract val gatewayOutlinePath: String

    abstract val cylinderOutlinePath: String

    /**
     * The when must be exhaustive, so a new hardware type fails to compile until it gets a branch
     * here.
     */
    fun getOutlineProvider(hardwareType: IotUnit.HardwareType): ViewOutlineProvider {
        return when (hardwareType) {
            IotUnit.HardwareType.SB_GATEWAY -> VectorPathOutlineProvider.of(gatewayOutlinePath, outlineWidth, outlineHeight)
            IotUnit.HardwareType.BLUE_ID -> VectorPathOutlineProvider.of(cylinderOutlinePath, outlineWidth, outlineHeight)
        }
    }

    companion object {
    }
}
