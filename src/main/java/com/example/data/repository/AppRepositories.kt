/*
 * Holds one shared instance of each repository, preference store, helper and cache, all built by
 * init from the application context. The properties are lateinit with private setters, so only
 * init assigns them and init must run before any of them is read. Construction order follows the
 * dependencies: NetworkClient first, then the objects that later constructors take as arguments.
 */
package com.example.data.repository

import android.content.Context

import com.example.data.api.NetworkClient
import com.example.data.local.CustomContentCache
import com.example.data.local.NotificationPreferences
import com.example.notifications.NotificationHelper

object AppRepositories {

    /**
     * Reading any of these properties before init has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var authRepository:      AuthRepository;      private set
    lateinit var productRepository:   ProductRepository;   private set
    lateinit var cartRepository:      CartRepository;      private set
    lateinit var orderRepository:     OrderRepository;     private set
    lateinit var paymentRepository:   PaymentRepository;   private set
    lateinit var destinatariosRepository: DestinatariosRepository; private set
    lateinit var storeRepository:           StoreRepository;           private set
    lateinit var notificationPreferences:  NotificationPreferences;  private set
    lateinit var notificationHelper:       NotificationHelper;        private set
    lateinit var accountRepository:        AccountRepository;         private set
    lateinit var notificationRepository:   NotificationRepository;    private set
    lateinit var customContentCache:       CustomContentCache;        private set
    lateinit var customContentRepository:  CustomContentRepository;   private set

    /**
     * Calling init again builds new instances and replaces every earlier one, so references
     * already handed out keep pointing at the old objects.
     */
    fun init(context: Context) {
        // Only the application context is passed on, so these app-wide objects do not hold on to
        // an Activity or other short-lived context.
        val appContext = context.applicationContext

        // Must come before the constructors below that read NetworkClient.apiService,
        // sessionManager and customContentApi.
        NetworkClient.init(appContext)

        // These seven repositories are built with no arguments here.
        authRepository        = AuthRepository()
        productRepository     = ProductRepository()
        cartRepository        = CartRepository()
        orderRepository       = OrderRepository()
        paymentRepository     = PaymentRepository()
        destinatariosRepository = DestinatariosRepository()
        storeRepository           = StoreRepository()
        notificationPreferences = NotificationPreferences(appContext)
        // Preferences and helper are created before the account and notification repositories,
        // which receive them as arguments.
        notificationHelper      = NotificationHelper(appContext)

        // AccountRepository necesita api, session y prefs (creado después de prefs)
        accountRepository = AccountRepository(
            api     = NetworkClient.apiService,
            sessionManager = NetworkClient.sessionManager,
            notificationPrefs = notificationPreferences,
            context = appContext
        )

        // NotificationRepository necesita todos los anteriores
        notificationRepository = NotificationRepository(
            context                 = appContext,
            prefs                   = notificationPreferences,
            helper                  = notificationHelper,
            orderRepository         = orderRepository,
            productRepository       = productRepository,
            sessionManager          = NetworkClient.sessionManager
        )

        // Custom content
        customContentCache      = CustomContentCache(appContext)
        // The cache is assigned on the line above because this repository takes it as a
        // constructor argument.
        customContentRepository = CustomContentRepository(
            api   = NetworkClient.customContentApi,
            cache = customContentCache
        )
    }
}
