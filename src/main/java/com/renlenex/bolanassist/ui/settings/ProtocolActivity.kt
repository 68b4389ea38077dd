/*
 * Shows one of two fixed legal texts on a full-screen Compose page: the privacy policy when the
 * launching intent carries a true "privacy" extra, otherwise the terms of use. onCreate registers
 * a back handler and then builds the whole UI: theme, window insets, system bar colours, a top bar
 * with a title and a back icon, and a scrolling column that passes the chosen HTML-tagged string
 * to HtmlText. Both the system back action and the toolbar icon close the page with finish().
 * onPause and onResume keep a flag that records whether the activity is currently paused.
 */
package com.renlenex.bolanassist.ui.settings

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.ProvideWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.renlenex.bolanassist.R
import com.renlenex.bolanassist.ui.theme.AppTheme
import com.renlenex.bolanassist.ui.view.HtmlText

/**
 * The opt-in covers the Material3 components used in onCreate, such as TopAppBar, which carry the
 * ExperimentalMaterial3Api marker.
 */
@OptIn(ExperimentalMaterial3Api::class)
class ProtocolActivity : ComponentActivity() {

    /**
     * Computed getter that returns the activity itself on each access, so it stores no separate
     * reference.
     */
    private val context: Context
        get() = this
    /**
     * Same instance as context, typed as Activity; the toolbar icon's click handler calls finish()
     * through it.
     */
    private val activity: Activity
        get() = this
    /**
     * True only between onPause and onResume. It starts false and is written nowhere else.
     */
    private var isOnPause = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is created enabled and is added without a lifecycle owner, so it stays
        // registered for the activity's lifetime. Each back press is handled here by calling
        // finish().
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
        setContent {
            AppTheme {
                // Supplies the insets that LocalWindowInsets.current reads further down, where the
                // status bar height becomes the top bar's padding.
                ProvideWindowInsets {
                    // 设置状态栏和导航栏颜色
                    val systemUiController = rememberSystemUiController()
                    // The colours are read here during composition because
                    // MaterialTheme.colorScheme can only be read from composable code, not from
                    // inside the LaunchedEffect coroutine.
                    val surface = MaterialTheme.colorScheme.surface
                    val surfaceVariant = MaterialTheme.colorScheme.surfaceVariant
                    // With the key Unit, the effect runs once when this composition starts. A
                    // later recomposition with different colours does not restart it, so the bars
                    // keep the colours captured the first time.
                    LaunchedEffect(Unit) {
                        systemUiController.setStatusBarColor(surface)
                        systemUiController.setNavigationBarColor(surfaceVariant)
                    }
                    // A missing extra yields false. For example, an intent without "privacy" shows
                    // the terms-of-use title and text.
                    val isPrivacy = intent.getBooleanExtra("privacy", false)
                    Scaffold(topBar = {
                        TopAppBar(
                            title = {
                                Text(
                                    text = if (isPrivacy) "隐私政策" else "使用协议",
                                    color = MaterialTheme.colorScheme.primary
                                )
                            },
                            modifier = Modifier.padding(rememberInsetsPaddingValues(LocalWindowInsets.current.statusBars)),
                            navigationIcon = {
                                IconButton(
                                    onClick = { activity.finish() }
                                ) {
                                    // contentDescription is null, so the back icon has no spoken
                                    // label for accessibility services.
                                    Icon(
                                        painterResource(R.drawable.ic_back),
                                        contentDescription = null
                                    )
                                }
                            },
                            actions = {

                            },
                        )
                    }, content = { innerPadding ->
                        Box(modifier = Modifier
                            .padding(innerPadding)
                            .fillMaxHeight()) {
                            // Only this column scrolls. The Box keeps it below the top bar through
                            // innerPadding, and the text gets 10 dp of margin on each side.
                            Column(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(horizontal = 10.dp)
                                    .verticalScroll(rememberScrollState())
                            ) {
                                // Loaded from resources on each recomposition and inserted into
                                // both texts through string templates.
                                val appName = resources.getString(R.string.app_name)
                                // The string starts with a newline, so trimIndent drops that blank
                                // first line and removes the indentation shared by all non-blank
                                // lines. The text keeps only the markup tags (<br>, <big>,
                                // <strong>) that HtmlText receives.
                                val privacyText = """
                                我们非常重视保护用户(以下简称 “您” ) 的个人信息和隐私。您在使用${appName}（以下简称“本软件”）时，我们会收集、使用、保存、共享您的相关个人信息。为呈现我们处理您个人信息的情况，我们特制定《${appName} 隐私政策》 ，我们承诺严格按照本隐私政策处理您的个人信息。<br>
                                <br>
                                <big>1. 我们会收集哪些用户信息：</big><br>
                                本软件不会收集和存储您的任何数据。<br>
                                <br>
                                <big>2. 设备权限的申请和用途：</big><br>
                                软件在使用过程中不会强制要求获取以下权限，仅用到对应功能时才提示调用，若不给予以下权限的情况下也不影响本软件其它功能：<br>
                                <strong>读写SD卡权限</strong><br>
                                软件会使用SD卡存储配置信息及资源缓存，在软件下载或导出的资料也可存储至SD卡中。<br>
                                <strong>位置权限</strong><br>
                                为网站提供位置信息，当网站申请定位信息时才会动态申请授权，软件本身不会使用定位信息。<br>
                                <strong>读写剪贴板权限</strong><br>
                                软件使用过程中会从剪贴板识别和提取文本，用于粘贴和复制网址等场景。<br>
                                <strong>相机权限</strong><br>
                                用于扫描二维码和允许网页使用摄像头。<br>
                                <strong>通知权限</strong><br>
                                用于下载进度通知。<br>
                                <strong>查看手机网络连接状态权限</strong><br>
                                用于视频播放等场景提示用户。<br>
                                <strong>使用加速度传感器</strong><br>
                                用于视频播放等场景适配用户的屏幕方向。<br>
                                <strong>网络权限</strong><br>
                                软件使用过程中需要使用网络用于访问浏览网站。<br>
                                <br>
                                <big>3. 如何保护用户隐私：</big><br>
                                1）只申请极少数必要的用户权限。<br>
                                2）在用户用不到的情况下，不申请获取任何隐私权限，包括相机、定位、读写手机内存等。<br>
                                3）不收集不存储用户的使用习惯及隐私数据。<br>
                                <br>
                                <big>4. 其它：</big><br>
                                通过浏览器或者规则访问任何其它网站，可能会留下您的cookie或其它个人信息，列如您在该网站上的账户信息，本软件不会读取及收集这些信息，每个网站都有针对自己网站的用户隐私政策，这与本软件无关。<br>
                                <br>
                                <big>5. 隐私策略调整：</big><br>
                                如果以后该隐私协议会有任何变动，我们会在此更新隐私协议，以便您能够及时了解到最新的内容。<br><br>
                                本声明自更新之日起生效，最近的更新时间是：2024年10月10日。<br><br>

                                <big>联系方式：</big><br>
                                邮箱：contact@mail.example
                                """.trimIndent()
                                // Here the text begins on the same line as the opening quotes,
                                // with zero indentation. trimIndent therefore finds a common
                                // indent of 0: the five leading spaces on later lines stay, and
                                // only the trailing blank line is dropped.
                                val textUseTerm = """欢迎您使用${appName}软件及服务！在使用本产品、软件、服务及网站时，您必须遵守与${appName}（以下简称“本软件”）之间签署的法律协议中所规定的各项条款，否则您无权下载、安装或使用本产品及相关服务。您的下载、安装、使用、登录等行为即视为您已阅读并同意下述协议的约束。<br>
     <br>
     1. 您在使用本软件时不得利用本软件从事以下行为，包括但不限于：<br>
     1）发布、传送、传播、储存违反国家法律、危害国家安全统一、社会稳定、公序良俗、社会公德以及侮辱、诽谤、淫秽、暴力的内容；<br>
     2）发布、传送、传播、储存侵害他人名誉权、肖像权、知识产权、商业秘密等合法权利的内容；<br>
     3）虚构事实、隐瞒真相以误导、欺骗他人；<br>
     4）发表、传送、传播广告信息及垃圾信息；<br>
     5）从事其他违反法律法规、政策及公序良俗、社会公德等的行为。<br><br>
     
     2. 您理解并同意，本软件同大多数互联网软件一样，可能会受多种因素影响（包括但不限于用户原因、网络服务质量、社会环境等）；也可能会受各种安全问题的侵扰（包括但不限于他人非法利用用户资料，进行现实中的骚扰；用户下载安装的其他软件或访问的其他网站中可能含有病毒、木马程序或其他恶意程序，威胁您的移动终端设备和数据的安全，继而影响本软件的正常使用等）。因此，您应加强信息安全及个人信息的保护意识，注意密码保护，以免遭受损失。<br><br>
     
     3. 您不得制作、发布、使用、传播用于窃取他人个人信息、财产的恶意程序。<br><br>
     
     4. 维护软件安全与正常使用是我们和您的共同责任，我们将按照行业标准合理审慎地采取必要技术措施保护您移动终端设备的信息和数据安全，但是您承认和同意我们不能就此提供任何保证。<br><br>
     
     5. 本软件所有内容均为用户自行上传，用于学习、交流、研究或者欣赏，本软件仅提供一个搜集、展示、介绍、浏览及交流的平台，我们不对其内容的准确性、正确性、正当性、及时性、安全性、合法性等负责，亦不承担任何法律责任。<br><br>
     
     6. 鉴于本软件以非人工检索方式、根据您键入的关键字自动显示第三方网页的内容，除本软件注明之服务条款外， 其他一切因使用本软件而可能遭致的意外、疏忽、侵权及其造成的损失(包括因下载被搜索链接到的第三方网站内容而感染手机病毒)，本软件对其概不负责，亦不承担任何法律责任。<br><br>
     
     7. 本软件的搜索结果根据您键入的关键字自动搜索获得并生成，不代表本软件赞成被搜索链接到的第三方网页上的内容或立场。<br><br>
     
     8. 您应该对使用本软件的结果自行承担风险，我们不做任何形式的保证。<br><br>
     
     9. 任何单位或个人认为本软件提供服务的内容可能涉嫌侵犯其知识产权或信息网络传播权，应该及时向本软件提出书面权利通知投诉，并提供身份证明、备案信息与域名信息等权属证明及详细侵权情况证明。本软件在收到上述法律文件后，将会依法尽快断开相关链接内容。<br><br>
     
     <strong>本协议的订立、执行和解释及争议的解决均应适用中华人民共和国法律。若您与我方之间发生任何争议，应友好协商解决；协商不成的，任何一方均可向合同签订地有管辖权的人民法院提起诉讼。执行本协议和所有程序引起的纠纷适用法律为中华人民共和国法律、解释。由本协议引起的所有纠纷由合同签订地法院管辖。</strong><br><br>
     
     本协议自更新之日起生效，最近的更新时间是：2024年10月10日。<br><br>
     
     <big>联系方式：</big><br>
     邮箱：contact@mail.example
     """.trimIndent()
                                // Only one of the two strings is displayed, selected by the same
                                // isPrivacy flag as the title. The style comes from the Material
                                // (not Material3) typography, so it is written fully qualified
                                // next to the imported Material3 MaterialTheme.
                                HtmlText(
                                    text = if (isPrivacy) privacyText else textUseTerm,
                                    fontSize = 30.sp,
                                    style = androidx.compose.material.MaterialTheme.typography.body1
                                )
                            }
                        }
                    }
                    )
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Marks the activity as no longer in the foreground. super is called first, as the
        // lifecycle callbacks require.
        isOnPause = true
    }

    override fun onResume() {
        super.onResume()
        // Clears the flag whenever the activity returns to the foreground, including its first
        // start after onCreate.
        isOnPause = false
    }
}
