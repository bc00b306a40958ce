/* Stand-in for the XPay SDK (not served): the 3-D Secure 2 configuration models. */
package it.evroza.xpay.threeDS2.models

class Config

class ConfigParam
