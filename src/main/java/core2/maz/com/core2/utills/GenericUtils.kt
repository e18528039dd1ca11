package core2.maz.com.core2.utills

import core2.maz.com.core2.data.model.SignatureInfo
import core2.maz.com.core2.managers.PersistentManager

/** The app's language: the user's choice, else the signature info's default, else English. */
fun getAppLanguage(signatureInfo: SignatureInfo?): String =
    PersistentManager.getAppLanguage() ?: signatureInfo?.language ?: "en"
