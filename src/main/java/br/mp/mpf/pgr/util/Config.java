/*
 * Loads a properties file when constructed and writes the whole set back on each set call. With no
 * file given, it uses simba.properties in a .simba folder under the user home and creates that
 * folder if needed. It falls back to simba.properties in the current directory when the home
 * folder does not exist or the folder cannot be created. A missing file is created empty before
 * loading. Failures to create, read or write the file are raised as InfraestruturaException.
 */
package br.mp.mpf.pgr.util;

import br.mp.mpf.asspa.client.exception.InfraestruturaException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config {
  private static final Logger log = LoggerFactory.getLogger(Config.class);
  protected File propertyFile;
  protected Properties properties;

  public Config() {
    this(null);
  }

  public Config(File propriedades) {
    if (propriedades == null) {
      propriedades = getUserHomePropertyFile();

      // Se não possuir uma pasta home válida, usa o current dir
      if (propriedades == null) {
        propriedades = getCurrentDirPropertyFile();
      }
    }

    // Stored as an absolute path so set always writes back to the same file that was loaded.
    this.propertyFile = propriedades.getAbsoluteFile();
    log.debug("Iniciando com arquivo: {}", propriedades.getAbsolutePath());

    if (!propriedades.exists()) {
      try {
        propriedades.createNewFile();
      } catch (IOException e) {
        throw new InfraestruturaException("Erro ao criar arquivo de propriedades: " + propriedades.getAbsolutePath(), e);
      } catch (SecurityException e) {
        throw new InfraestruturaException("Acesso negado ao criar arquivo de propriedades: " + propriedades.getAbsolutePath(), e);
      }
    }
    properties = new Properties();

    // The stream is closed in finally. A close failure is only logged, because the properties are
    // already loaded by then.
    FileInputStream inStream = null;
    try {
      inStream = new FileInputStream(propriedades);
      properties.load(inStream);
    } catch (Exception e) {
      throw new InfraestruturaException("Erro ao ler arquivo de propriedades. Arquivo: " + propriedades.getAbsolutePath(), e);
    } finally {
      if (inStream != null) {
        try {
          inStream.close();
        } catch (IOException e1) {
          log.warn("Erro ao fechar o InputStream para o arquivo {}", propriedades);
        }
      }
    }
  }

  protected File getUserHomePropertyFile() {
    // Configuracao que busca por pasta usuario
    try {
      String userHome = System.getProperty("user.home");
      File userDir = new File(userHome);
      userDir = userDir.getCanonicalFile();
      // Returning null here makes the constructor fall back to the current directory.
      if (userDir.exists() == false) {
        // Nao existe a pasta de usuario
        return null;
      }

      File pastaSimba = new File(userDir, ".simba");

      if (pastaSimba.exists() == false) {

        boolean simbaDirCreated = pastaSimba.mkdirs();
        log.debug("Pasta do arquivo de propriedade criada? {}", simbaDirCreated);
        if (!simbaDirCreated) {
          return null;
        }

      }

      // The file itself may not exist yet; the constructor creates it.
      return new File(pastaSimba, "simba.properties");
    } catch (IOException e) {
      throw new InfraestruturaException("Erro recuperar pasta do usuário", e);
    }
  }

  protected File getCurrentDirPropertyFile() {
    // Configuracao que busca pela pasta corrente
    return new File(FileUtil.getCurrentDir(), "simba.properties");
  }

  public String get(String key) {
    String property = properties.getProperty(key);
    if (property != null) {
      // Values are returned trimmed; a missing key gives null.
      property = property.trim();
    }
    return property;
  }

  public boolean contains(String key) {
    // Checks the raw key only, so a key with a blank value still counts as present.
    return properties.containsKey(key);
  }

  public void set(String key, String value) {
    // The in-memory value changes first, so if the write fails it stays changed in memory but not
    // on disk.
    properties.setProperty(key, value);
    // store rewrites the whole file from memory, so edits made to the file since it was loaded are
    // overwritten.
    try (FileOutputStream outStream = new FileOutputStream(propertyFile)) {
      properties.store(outStream, null);
    } catch (Exception e) {
      throw new InfraestruturaException("Erro ao gravar arquivo propriedades: " + "Caminho: " + propertyFile.getAbsolutePath(), e);
    }
  }
}
