package com.renrafen.vending.util.network.models

import com.google.gson.annotations.SerializedName

/** A page the server sends as HTML (a wallet brand's privacy policy, a promotion's detail). */
class HtmlContentResponse(@SerializedName("content") val content: String)
