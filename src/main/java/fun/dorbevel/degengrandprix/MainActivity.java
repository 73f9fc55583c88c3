package fun.dorbevel.degengrandprix;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.getcapacitor.BridgeActivity;

import java.util.Locale;

/**
 * Silencia as notificações do sistema (modo "Não perturbe") DURANTE o jogo
 * e devolve tudo ao normal ao sair. Na primeira vez pede permissão.
 *
 * Só o pacote ".full" faz isso; nos demais tudo sai direto pela classe base.
 */
public class MainActivity extends BridgeActivity {
    private static final String PREFS = "dgp_dnd";

    private boolean ehLoja() {
        // Any package not ending in ".full" skips all Do Not Disturb handling.
        return !getPackageName().endsWith(".full");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ehLoja()) return;
        try { ligarNaoPerturbe(); } catch (Exception ignore) { /* silencioso, nunca derruba */ }
    }

    @Override
    public void onPause() {
        if (ehLoja()) { super.onPause(); return; }
        try { desligarNaoPerturbe(); } catch (Exception ignore) { /* silencioso, nunca derruba */ }
        super.onPause();
    }

    private NotificationManager nm() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    private void ligarNaoPerturbe() {
        // The notification policy calls need API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        NotificationManager n = nm();
        if (n == null) return;
        SharedPreferences p = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (!n.isNotificationPolicyAccessGranted()) {
            // primeira vez: pede a permissão (só uma vez, sem perturbar depois)
            if (!p.getBoolean("pediu", false)) {
                // Saved before the dialog shows, so declining or ignoring it never brings the
                // prompt back.
                p.edit().putBoolean("pediu", true).apply();
                pedirAcesso();
            }
            return;
        }
        // Stops a second resume from overwriting "anterior" with the priority filter the game
        // itself set.
        if (p.getBoolean("nosso", false)) return; // já ligou pelo jogo
        int atual = n.getCurrentInterruptionFilter();
        if (atual == NotificationManager.INTERRUPTION_FILTER_ALL) {
            n.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
            // The flag and the previous filter are saved in one edit, so "nosso" is never stored
            // without a value to restore.
            p.edit().putBoolean("nosso", true).putInt("anterior", atual).apply();
        }
        // se já estava em outro modo, não mexe
    }

    private void desligarNaoPerturbe() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        NotificationManager n = nm();
        if (n == null) return;
        SharedPreferences p = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (!p.getBoolean("nosso", false)) return; // a gente não foi quem silenciou
        // The flag is cleared before the access check, so a revoked permission cannot leave it
        // stuck and block silencing on the next resume.
        p.edit().putBoolean("nosso", false).apply();
        if (!n.isNotificationPolicyAccessGranted()) return;
        // só restaura se ainda estiver no modo que a gente pôs
        if (n.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_PRIORITY) {
            // ALL is the fallback if "anterior" is missing, since ALL is the only filter this
            // class ever replaces.
            n.setInterruptionFilter(p.getInt("anterior", NotificationManager.INTERRUPTION_FILTER_ALL));
        }
    }

    private void pedirAcesso() {
        boolean pt = "pt".equals(Locale.getDefault().getLanguage());
        new AlertDialog.Builder(this)
            .setTitle(pt ? "Corrida sem interrupções" : "Race without interruptions")
            .setMessage(pt
                ? "Permita o acesso ao \"Não perturbe\" para o jogo silenciar as notificações enquanto você joga. Ao sair do jogo, tudo volta ao normal."
                : "Allow \"Do Not Disturb\" access so the game can mute notifications while you play. Everything goes back to normal when you leave the game.")
            .setPositiveButton(pt ? "Permitir" : "Allow", (d, w) -> {
                try { startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)); }
                catch (Exception e) { /* ignore */ }
            })
            .setNegativeButton(pt ? "Agora não" : "Not now", null)
            .show();
    }
}
