/*
 * Renders one product line of an e-commerce receipt as a card showing the product image,
 * description, quantity and price. The card width comes from a pixel size that pixelToDp converts
 * with the current screen density, and the image and text column split the row's width 40/60 by
 * weight. The price is shown only after the current wallet's currency code is read from a Realm
 * instance that is opened and closed during composition.
 */
package com.renrafen.vending.ui.ecommerce_hq.ecommerce_hq_receipt

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.renrafen.vending.R
import com.renrafen.vending.model.dto.ShoppingCartDetail
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.util.WidgetUtil
import io.realm.Realm

/**
 * The opt-in is needed because the Card overload that takes onClick is marked experimental in
 * Material.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun EcommerceReceiptItemCard(size: IntSize, item: ShoppingCartDetail?) {

    // The width follows the caller's pixel size, so cards built from the same IntSize line up at
    // the same width on any density.
    Card(
        onClick = {},
        modifier = Modifier
            .clip(RoundedCornerShape(5.dp))

            .wrapContentHeight()
            .width(pixelToDp(size.width)),
        backgroundColor = colorResource(R.color.grayBackground),
        elevation = 4.dp
    ) {
        Row(
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        val imageUrl = item?.productuctImgURL

        // A null or empty URL falls through to the bundled placeholder, so the row keeps its 120
        // dp image slot either way.
        if (!(imageUrl.isNullOrEmpty())) {
            // The SVG decoder factory lets Coil draw vector images from the URL as well as
            // bitmaps.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(item?.productuctImgURL)
                    .decoderFactory(SvgDecoder.Factory())
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .width(120.dp)
                    .height(120.dp)
                    .weight(0.4f)
            )
        } else {
            Image(
                painter = painterResource(R.drawable.mp_product_placeholder),
                contentDescription = "cardImg",
                modifier = Modifier
                    .width(120.dp)
                    .height(120.dp)
                    .weight(0.4f)
            )
        }

        Spacer(modifier = Modifier.width(10.dp))


        // Weight 0.6 pairs with the image's 0.4, so the two share whatever width is left after the
        // 10 dp spacers.
        Column(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .weight(0.6f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            val prodDesc = item?.productDes
            if (!(prodDesc.isNullOrEmpty())) {
                Text(
                    text = prodDesc,
                    color = colorResource(R.color.solidGrey),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily(Font(R.font.gilroy_regular))
                )
            }

            Spacer(modifier = Modifier.height(2.dp))

            // Quantity is prefixed with "x", so a quantity of 3 renders as "x3".
            if (item?.productQuantity!=null) {
                Text(
                    text = "x" + item?.productQuantity,
                    color = colorResource(R.color.solidGrey),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily(Font(R.font.gilroy_light))
                )
            }


            Spacer(modifier = Modifier.height(2.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // use closes the Realm instance when the block ends, even if reading the wallet
                // throws.
                Realm.getDefaultInstance().use { realm ->

                    if (item?.productPrice!=null) {

                        // The wallet's currency code is mapped to a symbol that is appended after
                        // the number, not put before it.
                        val currencySymbol: String = WidgetUtil.getCurrencySymbolAsString(UserWalletDAO.getCurrentWallet(realm).walletCurrencyCode)

                        // "%.2f" rounds to two decimals with the device's default locale, so 4.5
                        // becomes "4.50" or "4,50", followed by the symbol.
                        Text(
                            text = String.format("%.2f", item?.productPrice) + currencySymbol,
                            color = colorResource(R.color.colorPrimary),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = FontFamily(Font(R.font.gilroy_bold))
                        )
                    }

                }

            }

        }

        Spacer(modifier = Modifier.width(10.dp))

    }
    }
}




/**
 * Must be composable because it reads LocalDensity, which is only available during composition.
 */
@Composable
fun pixelToDp(px: Int): Dp {
    val density = LocalDensity.current.density
    // Dividing pixels by density gives dp, e.g. 720 px at density 2.0 yields 360 dp; the Int
    // division by a Float keeps the fraction.
    return (px / density).dp
}
