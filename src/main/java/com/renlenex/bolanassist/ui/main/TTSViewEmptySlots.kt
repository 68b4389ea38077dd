/*
 * Holds reusable composable lambdas that render nothing, one each for plain, RowScope and
 * ColumnScope slots. Each is built once through composableLambdaInstance and cast to its raw
 * Composer-taking function type.
 */
package com.renlenex.bolanassist.ui.main

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Composable lambda singletons used by the TTS view.
 */
@Suppress("UNCHECKED_CAST")
internal object TTSViewEmptySlots {
  /**
   * The changed flags and composer are ignored because nothing is emitted.
   */
  internal val emptyContent: Function2<Composer, Int, Unit> = composableLambdaInstance(-1002972755, false,
      { composer: Composer, changed: Int ->
    Unit
  }) as Function2<Composer, Int, Unit>

  /**
   * This is the row-slot variant; its RowScope receiver is accepted but unused.
   */
  internal val emptyRowContent: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-27610294,
      false, { rowScope: RowScope, composer: Composer, changed: Int ->
    Unit
  }) as Function3<RowScope, Composer, Int, Unit>

  /**
   * This is the column-slot variant, likewise empty.
   */
  internal val emptyColumnContent: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(1361483902,
      false, { columnScope: ColumnScope, composer: Composer, changed: Int ->
    Unit
  }) as Function3<ColumnScope, Composer, Int, Unit>
}
