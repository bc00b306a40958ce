/*
 * Renders one checkout line item as a Material card with the product image on the left and its
 * description, quantity, price and an edit link on the right. The caller passes a pixel size whose
 * width is converted to dp through pixelToDp. The caller also passes a callback that only the edit
 * text invokes. During composition a Realm instance is opened to read the current wallet's
 * currency symbol for the price, and it is closed again when its block ends.
 */
package com.renrafen.vending.ui.ecommerce_hq.ecommerce_hq_checkout

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.res.stringResource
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
 * Only size.width is used; the height is ignored. When item is null, every conditional text is
 * skipped and the placeholder image is shown, so the card keeps only the edit link.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun EcommerceCheckoutItemCard(size: IntSize,modifyFunction: () -> Unit,item: ShoppingCartDetail?){
    // The card's own onClick is an empty lambda, so tapping the card body does nothing; only the
    // edit text below reacts to taps.
    Card(
        onClick = { },
        modifier = Modifier
            .clip(RoundedCornerShape(5.dp))
            .wrapContentHeight()
            .width(pixelToDp(size.width)),
        backgroundColor = colorResource(id = R.color.grayBackground),
        elevation = 4.dp
    ) {
        Row(modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top){

            // The safe call makes isNullOrEmpty true for a null item as well as for a null or
            // empty URL, and each of those cases falls through to the bundled placeholder.
            if(!item?.productuctImgURL.isNullOrEmpty()){
                val imageUrl = item?.productuctImgURL
                // The SVG decoder factory lets Coil render vector URLs as well as bitmaps. The 0.4
                // weight pairs with the text column's 0.6 to split the row's remaining width.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(imageUrl)
                        .decoderFactory(SvgDecoder.Factory())
                        .build(),
                    modifier = Modifier
                        .width(120.dp)
                        .height(120.dp)
                        .weight(0.4f),
                    contentDescription = null
                )
            }
            else{
                    Image(
                        modifier = Modifier
                            .width(120.dp)
                            .height(120.dp)
                            .weight(0.4f),
                        painter = painterResource(id = R.drawable.mp_product_placeholder),
                        contentDescription = "cardImg"
                    )

            }

            Spacer(modifier = Modifier.width(10.dp))

            // Centring this column vertically keeps the text level with the middle of the 120dp
            // image, even though the row aligns its children to the top.
            Column(modifier = Modifier
                .align(Alignment.CenterVertically)
                .weight(0.6f), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start){
                if (!item?.productDes.isNullOrEmpty()) {
                    Text(
                        text = "${item?.productDes}",
                        color = colorResource(id = R.color.solidGrey),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = FontFamily(Font(R.font.gilroy_regular)))
                }

                Spacer(modifier = Modifier.height(2.dp))

                // The quantity gets an x prefix, so a quantity of 3 shows as x3.
                if (item?.productQuantity != null) {
                    Text(
                        text = "x${item?.productQuantity}",
                        color = colorResource(id = R.color.solidGrey),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = FontFamily(Font(R.font.gilroy_light)))
                }

                Spacer(modifier = Modifier.height(2.dp))

                Row(modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    // A Realm instance is fetched on every composition of this row, and use closes
                    // it when the block exits. Realm must already be initialised before this card
                    // is composed.
                    Realm.getDefaultInstance().use { realm->
                        if (item?.productPrice != null) {
                            // The currency code comes from the wallet that UserWalletDAO reports
                            // as current, not from the cart item.
                            val currencySymbol = WidgetUtil.getCurrencySymbolAsString(UserWalletDAO.getCurrentWallet(realm).walletCurrencyCode)
                            // The price is formatted to two decimals with the default locale, and
                            // the symbol is appended after it. For example, 4.5 with the symbol €
                            // renders as 4.50€, or as 4,50€ in a comma-decimal locale.
                            Text(text = "${String.format("%.2f",item.productPrice)}${currencySymbol}",color = colorResource(id = R.color.colorPrimary),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Normal,
                                fontFamily = FontFamily(Font(R.font.gilroy_bold)))
                        }
                        // The label is resolved from resources, so its wording depends on the
                        // device language.
                        val editLabel = stringResource(id = R.string.shop_online_checkout_edit_button_text)
                        Text(text = editLabel,modifier = Modifier
                            .clickable(
                                onClick = modifyFunction
                            ),color = colorResource(id = R.color.colorPrimary),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = FontFamily(Font(R.font.gilroy_regular)))
                    }
                }
            }


            // This trailing spacer mirrors the 10dp gap after the image, keeping the text off the
            // card's right edge.
            Spacer(modifier = Modifier.width(10.dp))
        }
    }
}

/**
 * Divides raw pixels by the current screen density to get dp. For example, 1080 px at density 2.75
 * gives about 392.7 dp. It reads LocalDensity, so it can only be called from a composable.
 */
@Composable
fun pixelToDp(px: Int): Dp {
    val density = LocalDensity.current
    return with(density) { (px / density.density).dp }
}
