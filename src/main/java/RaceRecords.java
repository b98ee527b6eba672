import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

/**
 * What a player has done across runs, kept in one RMS record: the best stage and track reached
 * and the top-score table. Slots 0-4 are the table, highest first; slot 5 takes a newcomer.
 */
final class RaceRecords {
   private static final String STORE_NAME = "XBikeRecords";
   static String[] names = {"---", "---", "---", "---", "---", "---"};
   static int[] scores = new int[6];
   static int bestStage = 1;
   static int bestTrack = 1;

   /**
    * Reads the record back; with none stored yet, the defaults stay.
    */
   static void load() {
      try {
         RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
         if(store.getNumRecords() > 0) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            bestStage = in.readInt();
            bestTrack = in.readInt();
            for(int i = 0; i < 6; i++) {
               names[i] = in.readUTF();
               scores[i] = in.readInt();
            }
         }
         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   /**
    * Orders the six slots by score, highest first (a newcomer goes below an equal score), so
    * that what falls out of the table ends in slot 5, then stores everything.
    */
   static void save(String[] newNames, int[] newScores) {
      for(int pass = 0; pass < 5; pass++) {
         for(int i = 5; i > 0; i--) {
            if(newScores[i] > newScores[i - 1]) {
               int score = newScores[i];
               newScores[i] = newScores[i - 1];
               newScores[i - 1] = score;
               String name = newNames[i];
               newNames[i] = newNames[i - 1];
               newNames[i - 1] = name;
            }
         }
      }
      names = newNames;
      scores = newScores;
      save();
   }

   static void save() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeInt(bestStage);
         out.writeInt(bestTrack);
         for(int i = 0; i < 6; i++) {
            out.writeUTF(names[i]);
            out.writeInt(scores[i]);
         }
         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
         if(store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }
         store.closeRecordStore();
      } catch (Exception e) {
      }
   }
}
