/*
 * Renders one checkout line as a Material card: the product image on the left, and on the right
 * the label, title, quantity in cart, price with the current wallet's currency symbol, and an
 * underlined edit link. The card width comes from a pixel IntSize, which the pixelToDp extension
 * converts to dp using the screen density. The only interaction handed back to the caller is
 * modifyFunction, which runs when the edit link is tapped. The price row opens the default Realm
 * while it composes so it can read the current wallet's currency code.
 */
package com.renrafen.vending.ui.shop_online.common.cards

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.renrafen.vending.R
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.ui.shop_online.common.models.ShopItemModel
import com.renrafen.vending.util.WidgetUtil
import io.realm.Realm

/**
 * The opt-in is required because the Card overload that takes onClick is experimental in Material.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ShopCheckoutItemCard(
    size : IntSize,
    modifyFunction: () -> Unit,
    item : ShopItemModel
) {
    // Width is the caller's pixel width converted to dp. onClick is an empty lambda, so tapping
    // the card body does nothing; only the edit link reacts.
    Card(
        modifier = Modifier
            .clip(RoundedCornerShape(5.dp))
            .wrapContentHeight()
            .width(size.width.pixelToDp()),
        backgroundColor = colorResource(R.color.grayBackground),
        elevation = 4.dp,
        onClick = {})
    {
        Row(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The SVG decoder factory is added to the request so that SVG image URLs can be
            // decoded. The weights give the image about 40% of the row's width and the text column
            // about 60%.
            AsyncImage(
                contentDescription = null,
                model = ImageRequest.Builder(LocalContext.current)
                    .data(item.imageUrl)
                    .decoderFactory(SvgDecoder.Factory())
                    .build(),
                modifier = Modifier
                    .width(120.dp)
                    .height(120.dp)
                    .weight(.4f))
            Spacer(modifier = Modifier.width(10.dp))
            // The column is centred vertically against the image, even though the row itself
            // aligns its children to the top.
            Column(
                modifier = Modifier
                    .align (Alignment.CenterVertically)
                    .weight(.6f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start)
            {
                Text(
                    text = item.label,
                    color = colorResource(R.color.solidGrey),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily(Font(R.font.gilroy_regular)))
                Spacer(modifier = Modifier
                    .height(2.dp))
                Text(
                    text = item.title,
                    color = colorResource(R.color.black),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily(Font(R.font.gilroy_bold)))
                Spacer(modifier = Modifier
                    .height(2.dp))
                // Renders the cart quantity with an "x" prefix, so a quantity of 3 shows as "x3".
                Text(
                    text = "x${item.quantityInCart}",
                    color = colorResource(R.color.solidGrey),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily(Font(R.font.gilroy_light)))
                Spacer(modifier = Modifier
                    .height(2.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // use closes the Realm instance when the block ends. The wallet is read on
                    // every recomposition of this row, and both Texts are emitted inside the
                    // block.
                    Realm.getDefaultInstance().use {
                        var wallet = UserWalletDAO.getCurrentWallet(it)
                        // The amount is formatted to two decimals in the default locale, and the
                        // currency symbol is appended with no space. For example, 3.5 becomes
                        // "3.50" followed by the symbol, and the decimal mark can be a comma in
                        // some locales.
                        Text(
                            text = "${String.format("%.2f", item.amount)}${WidgetUtil.getCurrencySymbolAsString(wallet.walletCurrencyCode)}",
                            color = colorResource(R.color.colorPrimary),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = FontFamily(Font(R.font.gilroy_bold)))
                        // Only this text is clickable, and tapping it calls the caller's
                        // modifyFunction. SpaceBetween pushes it to the far end of the row,
                        // opposite the price.
                        Text(
                            text = stringResource(id = R.string.shop_online_checkout_edit_button_text),
                            modifier = Modifier
                                .clickable { modifyFunction.invoke() },
                            color = colorResource(R.color.colorPrimary),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = FontFamily(Font(R.font.gilroy_bold)),
                            style = TextStyle(
                                textDecoration = TextDecoration.Underline),
                            )
                    }
                }
            }
            // A trailing 10dp spacer keeps the text column from touching the card's right edge.
            Spacer(modifier = Modifier.width(10.dp))
        }
    }
}
/**
 * This is composable because it reads LocalDensity.current. It divides the pixel count by the
 * density factor, so 720 px at a density of 2.0 gives 360.dp.
 */
@Composable
fun Int.pixelToDp(): Dp {
    val density = LocalDensity.current
    return (this / density.density).dp
}
