/*
 * Shows a vertical list of service cards the user can pick from. On every resume it asks the view
 * model to load the service list if a wallet is active, and otherwise builds the list from an
 * empty result. Each result rebuilds the cards: PAGOPA and ADDITIONAL_SERVICES entries become
 * cards, a fridge card is added when the current wallet supports fridge credit, and the vending
 * machine card always comes last. All card clicks share one debounce timestamp. Back press and the
 * toolbar both finish the activity with result 14.
 */
package com.renrafen.vending.ui.insert_manually.pick_service_fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.renrafen.vending.R
import com.renrafen.vending.databinding.PickManuallyInsertServiceFragmentBinding
import com.renrafen.vending.model.dto.SingleService
import com.renrafen.vending.model.singlerow.SingleServiceCard
import com.renrafen.vending.model.type.ServiceListType
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.ui.adapter.ServicesCardAdapter
import com.renrafen.vending.ui.pagopa_payment.PagoPaServiceActivity
import com.renrafen.vending.ui.pagopa_payment.models.NavigationCodes
import dagger.hilt.android.AndroidEntryPoint
import io.realm.Realm

@AndroidEntryPoint
class PickManuallyInsertServiceFragment : Hilt_PickManuallyInsertServiceFragment() {

    private val viewModel: PickManuallyInsertServiceViewModel by viewModels()

    private var _binding: PickManuallyInsertServiceFragmentBinding? = null
    /**
     * Throws if it is read outside the window from onCreateView to onDestroyView, because _binding
     * is null there.
     */
    private val binding get() = _binding!!

    /**
     * The same list instance is cleared and refilled on every fillServices call and handed to each
     * new adapter.
     */
    private var mSingleServiceCardList: MutableList<SingleServiceCard?> = mutableListOf()
    private var mServicesCardAdapter: ServicesCardAdapter? = null
    /**
     * Shared by every card's click handler, so a tap on one card also debounces taps on the
     * others.
     */
    private var mLastClickTime: Long = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered with this fragment as lifecycle owner, so it only handles back presses while
        // the fragment is started and is removed when it is destroyed.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                requireActivity().setResult(14)
                requireActivity().finish()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            callback
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = PickManuallyInsertServiceFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpListeners()
        observeViewModel()
    }

    /**
     * Reloading here rather than once in onViewCreated refreshes the list each time the user
     * returns, such as after coming back from a connection screen.
     */
    override fun onResume() {
        super.onResume()
        //services list
        if (!hasNoActiveWallet()) {
            viewModel.initialize(requireContext())
        } else {
            // With no wallet the list still gets the vending machine card, because fillServices
            // always appends it.
            fillServices(emptyList())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun observeViewModel() {
        super.observeViewModel(viewModel)

        // Only content not yet marked handled is used, and a null event is ignored.
        viewModel.fillServices.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandledOrReturnNull?.let { body ->
                fillServices(body)
            }
        }

        viewModel.closeNavigation.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandledOrReturnNull?.let {
                // Posted by the view model when the user closes an error alert.
                findNavController().popBackStack()
            }
        }
    }

    private fun setUpListeners() {
        binding.toolbar.setNavigationOnClickListener {
            requireActivity().setResult(14)
            requireActivity().finish()
        }
    }

    private fun fillServices(body: List<SingleService?>?) {
        mSingleServiceCardList.clear()
        body?.forEach { singleService ->
            when (singleService?.type ?: return@forEach) {
                ServiceListType.PAGOPA -> {
                    mSingleServiceCardList.add(
                        SingleServiceCard().apply {
                            setmServiceName(getString(R.string.pago_pa_name))
                            setmServiceMessage(getString(R.string.pago_pa_service_desc))
                            setmServiceEnabled(true)
                            setmIconInt(R.drawable.mp_pagopa_pehi_icon)
                            setmIconUrl(singleService?.imageUrl)
                            // The click handler runs only if at least 1000 ms have passed since
                            // the last recorded tap, and every tap resets the timestamp. Taps at
                            // 5000, 5600 and 6400 ms mean only the first acts: 5600 is 600 ms
                            // after 5000 and 6400 is 800 ms after 5600.
                            setmServiceOnClickListener { view: View? ->
                                if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
                                    // Stores where the PagoPA flow goes after privacy before the
                                    // activity starts, then closes this activity with the same
                                    // result as back.
                                    viewModel.setNavigationPagoPa(NavigationCodes.TO_MANUALLY_INSERT)
                                    val intent = Intent(requireContext(), PagoPaServiceActivity::class.java)
                                    intent.putExtra("TO_TERMS_AND_CONDITIONS", "TO_TERMS_AND_CONDITIONS")
                                    startActivity(intent)
                                    requireActivity().setResult(14)
                                    requireActivity().finish()
                                }
                                mLastClickTime = SystemClock.elapsedRealtime()
                            }
                        }
                    )
                }
                ServiceListType.ADDITIONAL_SERVICES -> {
                    mSingleServiceCardList.add(
                        SingleServiceCard().apply {
                            setmServiceName(getString(R.string.navigation_item_additional_services))
                            setmServiceMessage(getString(R.string.additional_services_message_card))
                            setmServiceEnabled(true)
                            setmIconInt(R.drawable.mp_servizi_big_list)
                            setmIconUrl(singleService?.imageUrl)
                            setmServiceOnClickListener { view: View? ->
                                if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
                                    val directions = PickManuallyInsertServiceFragmentDirections.goToInsertWelfare()
                                    findNavController().navigate(directions)
                                }
                                mLastClickTime = SystemClock.elapsedRealtime()
                            }
                        }
                    )
                }
                else -> {}
            }
        }

        // The wallet is checked again here, so the !! below relies on getCurrentWallet returning
        // the same non-null wallet that hasNoActiveWallet saw. The Realm instance is closed when
        // use returns.
        if (!hasNoActiveWallet()) {
            Realm.getDefaultInstance().use { realm ->

                val wallet = UserWalletDAO.getCurrentWallet(realm)

                //CONNECT TO FRIDGE
                if (wallet!!.walletHasCreditFridgeSupport) {
                    mSingleServiceCardList.add(
                        SingleServiceCard().apply {
                            setmServiceName(getString(R.string.connect_to_fridge_card_title))
                            setmServiceMessage(getString(R.string.connect_to_fridge_card_desc))
                            setmServiceEnabled(true)
                            setmIconInt(R.drawable.mp_frigo_open_icon)
                            setmServiceOnClickListener { view: View? ->
                                if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {

                                    // Writes into the injected qrCodeUtils before navigating to
                                    // the connection screen.
                                    viewModel.setConnectionType(FRIDGE)
                                    val directions = PickManuallyInsertServiceFragmentDirections.goToConnection()
                                    findNavController().navigate(directions)
                                }
                                mLastClickTime = SystemClock.elapsedRealtime()
                            }
                        }
                    )
                }
            }
        }

        //CONNECT TO VENDING MACHINE
        mSingleServiceCardList.add(
            SingleServiceCard().apply {
                setmServiceName(getString(R.string.connect_to_vm_card_title))
                setmServiceMessage(getString(R.string.connect_to_vm_card_desc))
                setmServiceEnabled(true)
                setmIconInt(R.drawable.mp_machines_icon)
                setmServiceOnClickListener { view: View? ->
                    if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
                        viewModel.setConnectionType(VM)
                        val directions = PickManuallyInsertServiceFragmentDirections.goToConnection()
                        findNavController().navigate(directions)
                    }
                    mLastClickTime = SystemClock.elapsedRealtime()
                }
            }
        )
        // A new adapter is built on every fill and replaces the previous one.
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        mServicesCardAdapter = ServicesCardAdapter(context, mSingleServiceCardList)
        with(binding.cardsList) {
            layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
            itemAnimator = DefaultItemAnimator()
            adapter = mServicesCardAdapter
        }
    }

    /**
     * returns true if there's no wallet linking
     */
    private fun hasNoActiveWallet(): Boolean {
        Realm.getDefaultInstance().use { realm ->

            val activatedWalletSize = UserWalletDAO.activatedWalletsSize()
            // True when no wallet is activated or there is no current wallet. Two activated
            // wallets with a null current wallet still count as no active wallet.
            return (activatedWalletSize < 1 || UserWalletDAO.getCurrentWallet(realm) == null)
        }
    }

    companion object {
        private const val VM = "VM"
        private const val FRIDGE = "FRIDGE"
    }
}
