/*
 * Shows a centred privacy consent dialog that the user can leave only through its agree or
 * disagree button, since outside taps are turned off. The constructor inflates the layout, then
 * `init()` fills the tips text with one SpanUtils chain. That text holds the header, five
 * statements and a footer, and carries two tappable links for the privacy policy and the user
 * agreement. The two private append helpers add each link to the shared builder and return it, so
 * the chain goes on after each link. Disagree exits the app; agree starts the X5 SDK, saves the
 * agreement flag and closes the dialog.
 */
package com.galmetra.android.jyzx.ui.popup

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.galmetra.android.jyzx.AppWebApplication
import com.galmetra.android.jyzx.R
import com.galmetra.lib.base.utils.ResUtils
import com.galmetra.lib.base.utils.TbcSPUtils
import com.galmetra.lib.base.utils.WebUrlUtils

import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.ScaleConfig

class PrivacyPolicyPopup(context: Context) : BasePopupWindow(context) {

    init {
        setPopupGravity(Gravity.CENTER)
        setContentView(R.layout.privacy_policy_popup_layout)
        // Runs after `setContentView`, because `init()` looks up its views in `contentView`.
        init()
        // Outside taps cannot close the dialog, so the user has to pick one of the two buttons.
        setOutSideDismiss(false)
    }

    private fun init() {
        val tvPrivacyPolicyTips: TextView = contentView.findViewById(R.id.tvPrivacyPolicyTips)
        // Caps the text height relative to the screen: on a 2000 px screen at density 3, 360 dp is
        // 1080 px, so maxHeight is 920 px.
        tvPrivacyPolicyTips.maxHeight = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(360f)
        // Without LinkMovementMethod the TextView passes no taps to the ClickableSpans, so the two
        // links would do nothing.
        tvPrivacyPolicyTips.movementMethod = LinkMovementMethod.getInstance()
        val spanUtils = SpanUtils()
            .append(
                ResUtils.getString(
                    R.string.privacy_policy_header_prefix_str,
                    ResUtils.getString(R.string.app_name)
                )
            )
        // The helper adds the link to `spanUtils` and returns the same builder, so `.append` keeps
        // adding to one text.
        appendPrivacyPolicyClickableSpanLine(spanUtils, ResUtils.getString(R.string.privacy_policy))
            .append("和")
        appendUserAgreementClickableSpanLine(spanUtils, ResUtils.getString(R.string.user_agreement))
            .append(ResUtils.getString(R.string.privacy_policy_header_suffix_str))
            .appendLine().appendLine(
                ResUtils.getString(
                    R.string.privacy_policy_first_statement,
                    ResUtils.getString(R.string.app_name)
                )
            )
            .appendLine(ResUtils.getString(R.string.privacy_policy_second_statement))
            .appendLine(ResUtils.getString(R.string.privacy_policy_third_statement))
            .appendLine(ResUtils.getString(R.string.privacy_policy_fourth_statement))
            .appendLine(ResUtils.getString(R.string.privacy_policy_fifth_statement))
            .appendLine()
            .append(ResUtils.getString(R.string.privacy_policy_bottom_prefix_str))
        // The same two links appear again in the footer, each built with its own new
        // ClickableSpan.
        appendPrivacyPolicyClickableSpanLine(spanUtils, ResUtils.getString(R.string.privacy_policy))
            .append("和")
        appendUserAgreementClickableSpanLine(spanUtils, ResUtils.getString(R.string.user_agreement))
            .append(ResUtils.getString(R.string.privacy_policy_bottom_suffix_str))
        tvPrivacyPolicyTips.text = spanUtils.create()
        val tvPrivacyPolicyDisagree: TextView = contentView.findViewById(R.id.tvPrivacyPolicyDisagree)
        tvPrivacyPolicyDisagree.setOnClickListener {
            // Declining closes the whole app instead of just the dialog, and no flag is saved.
            AppUtils.exitApp()
        }
        val tvPrivacyPolicyAgree: TextView = contentView.findViewById(R.id.tvPrivacyPolicyAgree)
        tvPrivacyPolicyAgree.setOnClickListener {
            // The SDK is started before the flag is saved and the dialog is closed.
            AppWebApplication.initX5Sdk()
            // Saved under the key "agreed_privacy_policy" in the app's TbcSPUtils preferences.
            TbcSPUtils.getSP().put("agreed_privacy_policy", true)
            dismiss()
        }
    }

    override fun onCreateShowAnimation(): Animation =
        AnimationHelper.asAnimation().withScale(ScaleConfig.CENTER).toShow()

    override fun onCreateDismissAnimation(): Animation =
        AnimationHelper.asAnimation().withScale(ScaleConfig.CENTER).toDismiss()

    private fun appendPrivacyPolicyClickableSpanLine(
        spanUtils: SpanUtils,
        privacyPolicyStr: String
    ): SpanUtils {
        // The foreground colour and click span apply to the text just appended, which is the link
        // label.
        spanUtils.append(privacyPolicyStr).setForegroundColor(
            ResUtils.getColor(R.color.blue_link)
        ).setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The privacy policy URL is built from the app name string.
                val uri = Uri.parse(
                    WebUrlUtils.getPrivacyPolicyURL(
                        ResUtils.getString(R.string.app_name)
                    )
                )
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // `context` here is the popup's context, not the TextView passed to onClick.
                context.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Sets the link colour again after the super call, which would otherwise set the
                // paint colour to the default link colour.
                ds.color = ResUtils.getColor(R.color.blue_link)
                // Turns off the underline that ClickableSpan draws by default.
                ds.isUnderlineText = false
            }
        })
        return spanUtils
    }

    private fun appendUserAgreementClickableSpanLine(
        spanUtils: SpanUtils,
        userAgreementStr: String
    ): SpanUtils {
        spanUtils.append(userAgreementStr).setForegroundColor(
            ResUtils.getColor(R.color.blue_link)
        ).setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Unlike the privacy link, this URL is fetched with no arguments.
                val uri = Uri.parse(WebUrlUtils.getUserAgreementURL())
                val intent = Intent(Intent.ACTION_VIEW, uri)
                context.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ResUtils.getColor(R.color.blue_link)
                ds.isUnderlineText = false
            }
        })
        return spanUtils
    }
}
