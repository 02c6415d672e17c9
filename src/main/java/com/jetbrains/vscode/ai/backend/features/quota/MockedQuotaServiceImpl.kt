/*
 * Supplies a fixed QuotaService state when the Spring profile "mock" is active. The state is built
 * once, when the bean is created, and nothing here changes it, so collectors get a single value.
 */
package com.jetbrains.vscode.ai.backend.features.quota

import ai.grazie.license.LicenseID
import ai.grazie.quota.Quota
import ai.grazie.quota.QuotaRefill
import ai.grazie.quota.QuotaTariff
import ai.grazie.utils.mpp.money.Credit
import ai.grazie.utils.mpp.time.Duration
import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Profile("mock")
@Component
class MockedQuotaServiceImpl : QuotaService {
    /**
     * Both timestamps come from Timestamp.now() at construction, so they point five days after the
     * bean was created, not after each read.
     */
    override val state: StateFlow<QuotaService.State?> = MutableStateFlow(
        QuotaService.State(
            quota = Quota(
                LicenseID("mocked"),
                Credit(50),
                Credit(100),
                Timestamp.now().plus(Duration.days(5))
            ),
            refill = QuotaRefill(
                QuotaTariff(Credit(50), Duration.hours(5)),
                Timestamp.now().plus(Duration.days(5))
            )
        )
    )

    /**
     * Does nothing, so a refresh request leaves the fixed state as it is.
     */
    override suspend fun refresh() {
    }

}
