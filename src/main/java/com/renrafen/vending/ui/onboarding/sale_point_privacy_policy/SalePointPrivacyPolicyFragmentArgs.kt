/*
 * Carries the seven navigation arguments of the sale-point privacy policy screen and converts them
 * to and from a Bundle and a SavedStateHandle. The two writers store every field under a key equal
 * to its property name, and the two companion readers look up exactly those keys, so any renamed
 * key must change on both sides. A missing key falls back to the constructor default: null for the
 * five strings and false for the two flags. Only the SavedStateHandle reader rejects a key that is
 * present but holds null, and only for the flags.
 */
package com.renrafen.vending.ui.onboarding.sale_point_privacy_policy

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class SalePointPrivacyPolicyFragmentArgs(
  val walletBrand: String?=null,
  val walletId: String?=null,
  val isFromCallfriendDirection: Boolean=false,
  val notFromOnboarding: Boolean=false,
  val wsBarcode: String?=null,
  val callfriendCode: String?=null,
  val bleName: String?=null
) : NavArgs {
  /**
   * Writes all seven keys even when a value is null, so a bundle from here always passes
   * fromBundle's containsKey checks, and a null string comes back as null.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("walletBrand", this.walletBrand)
    result.putString("walletId", this.walletId)
    result.putBoolean("isFromCallfriendDirection", this.isFromCallfriendDirection)
    result.putBoolean("notFromOnboarding", this.notFromOnboarding)
    result.putString("wsBarcode", this.wsBarcode)
    result.putString("callfriendCode", this.callfriendCode)
    result.putString("bleName", this.bleName)
    return result
  }

  /**
   * Mirrors toBundle with set, so fromSavedStateHandle reading this handle returns args equal to
   * this object field for field.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("walletBrand", this.walletBrand)
    result.set("walletId", this.walletId)
    result.set("isFromCallfriendDirection", this.isFromCallfriendDirection)
    result.set("notFromOnboarding", this.notFromOnboarding)
    result.set("wsBarcode", this.wsBarcode)
    result.set("callfriendCode", this.callfriendCode)
    result.set("bleName", this.bleName)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SalePointPrivacyPolicyFragmentArgs {
      // Points the bundle at this class's loader before any value is read from it.
      bundle.classLoader = SalePointPrivacyPolicyFragmentArgs::class.java.classLoader
      val __walletBrand : String?
      if (bundle.containsKey("walletBrand")) {
        __walletBrand = bundle.getString("walletBrand")
      } else {
        __walletBrand = null
      }
      val __walletId : String?
      if (bundle.containsKey("walletId")) {
        __walletId = bundle.getString("walletId")
      } else {
        __walletId = null
      }
      val __isFromCallfriendDirection : Boolean
      // An absent flag becomes false, so an empty bundle yields false for both
      // isFromCallfriendDirection and notFromOnboarding.
      if (bundle.containsKey("isFromCallfriendDirection")) {
        __isFromCallfriendDirection = bundle.getBoolean("isFromCallfriendDirection")
      } else {
        __isFromCallfriendDirection = false
      }
      val __notFromOnboarding : Boolean
      if (bundle.containsKey("notFromOnboarding")) {
        __notFromOnboarding = bundle.getBoolean("notFromOnboarding")
      } else {
        __notFromOnboarding = false
      }
      val __wsBarcode : String?
      if (bundle.containsKey("wsBarcode")) {
        __wsBarcode = bundle.getString("wsBarcode")
      } else {
        __wsBarcode = null
      }
      val __callfriendCode : String?
      if (bundle.containsKey("callfriendCode")) {
        __callfriendCode = bundle.getString("callfriendCode")
      } else {
        __callfriendCode = null
      }
      val __bleName : String?
      if (bundle.containsKey("bleName")) {
        __bleName = bundle.getString("bleName")
      } else {
        __bleName = null
      }
      // Arguments are passed by position, so this order must match the primary constructor's
      // parameter order.
      return SalePointPrivacyPolicyFragmentArgs(__walletBrand, __walletId, __isFromCallfriendDirection, __notFromOnboarding, __wsBarcode, __callfriendCode, __bleName)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        SalePointPrivacyPolicyFragmentArgs {
      val __walletBrand : String?
      if (savedStateHandle.contains("walletBrand")) {
        __walletBrand = savedStateHandle["walletBrand"]
      } else {
        __walletBrand = null
      }
      val __walletId : String?
      if (savedStateHandle.contains("walletId")) {
        __walletId = savedStateHandle["walletId"]
      } else {
        __walletId = null
      }
      // Typed Boolean? because the handle's getter can return null. A present key holding null
      // throws, while an absent key gives false. For example, notFromOnboarding set to null
      // throws, but a handle without that key yields false.
      val __isFromCallfriendDirection : Boolean?
      if (savedStateHandle.contains("isFromCallfriendDirection")) {
        __isFromCallfriendDirection = savedStateHandle["isFromCallfriendDirection"]
        if (__isFromCallfriendDirection == null) {
          throw
              IllegalArgumentException("Argument \"isFromCallfriendDirection\" of type boolean does not support null values")
        }
      } else {
        __isFromCallfriendDirection = false
      }
      val __notFromOnboarding : Boolean?
      if (savedStateHandle.contains("notFromOnboarding")) {
        __notFromOnboarding = savedStateHandle["notFromOnboarding"]
        if (__notFromOnboarding == null) {
          throw
              IllegalArgumentException("Argument \"notFromOnboarding\" of type boolean does not support null values")
        }
      } else {
        __notFromOnboarding = false
      }
      // String arguments accept null whether the key is present with null or absent.
      val __wsBarcode : String?
      if (savedStateHandle.contains("wsBarcode")) {
        __wsBarcode = savedStateHandle["wsBarcode"]
      } else {
        __wsBarcode = null
      }
      val __callfriendCode : String?
      if (savedStateHandle.contains("callfriendCode")) {
        __callfriendCode = savedStateHandle["callfriendCode"]
      } else {
        __callfriendCode = null
      }
      val __bleName : String?
      if (savedStateHandle.contains("bleName")) {
        __bleName = savedStateHandle["bleName"]
      } else {
        __bleName = null
      }
      return SalePointPrivacyPolicyFragmentArgs(__walletBrand, __walletId, __isFromCallfriendDirection, __notFromOnboarding, __wsBarcode, __callfriendCode, __bleName)
    }
  }
}
