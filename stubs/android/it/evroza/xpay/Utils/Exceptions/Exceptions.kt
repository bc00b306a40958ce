/* Stand-in for the XPay SDK (not served): its checked exceptions. */
package it.evroza.xpay.Utils.Exceptions

class DeviceRootedException : Exception()

class MacException : Exception()
